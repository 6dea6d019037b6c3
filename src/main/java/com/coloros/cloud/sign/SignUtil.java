/*
 * Hashes an object's annotated fields into a 32-character lowercase hex MD5 string. computeSign
 * gathers SignField fields from the object's class and its superclasses and turns each included
 * field into an "alias=value" part. It orders the parts by signNumber, joins them with the
 * SignClass delimiter and appends the salt before hashing. It returns null for a null bean, for a
 * class without SignClass or when MD5 is unavailable, and an empty string when a field cannot be
 * read.
 */
package com.coloros.cloud.sign;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SignUtil {
    private static final Charset UTF8 = Charset.forName("utf-8");
    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final <T> String computeSign(T signBean) {
        if (signBean == null) {
            return null;
        }
        Class<?> clazz = signBean.getClass();
        // isAnnotationPresent also finds SignClass on a superclass, because the annotation is
        // @Inherited.
        if (clazz.isAnnotationPresent(SignClass.class)) {
            SignClass signClass = clazz.getAnnotation(SignClass.class);
            List<Field> list = new LinkedList<>();
            // Starts with the runtime class, then walks each superclass up to but excluding
            // Object; a class whose fields cannot be listed just contributes none.
            while (clazz != null && clazz != Object.class) {
                try {
                    Field[] declaredFields = clazz.getDeclaredFields();
                    if (!(declaredFields == null || declaredFields.length == 0)) {
                        for (Field field : declaredFields) {
                            if (field.isAnnotationPresent(SignField.class)) {
                                list.add(field);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                clazz = clazz.getSuperclass();
            }
            // Orders parts by ascending signNumber, so numbers 2, 0, 1 come out as 0, 1, 2. Fields
            // sharing a number overwrite one another, so of several left at the default 0 only the
            // last one collected survives.
            Map<Integer, String> map = new TreeMap<>();
            for (Field field : list) {
                SignField signField = field.getAnnotation(SignField.class);
                if (signField.isSignField()) {
                    String aliasName = signField.aliasName();
                    StringBuilder stringBuilder = new StringBuilder();
                    if (TextUtils.isEmpty(aliasName)) {
                        aliasName = field.getName();
                    }
                    aliasName = stringBuilder.append(aliasName).append("=").toString();
                    field.setAccessible(true);
                    Object fieldValue;
                    try {
                        fieldValue = field.get(signBean);
                    } catch (Exception e) {
                        // One unreadable field makes the whole result an empty string rather than
                        // a hash.
                        return "";
                    }
                    Object entryValue;
                    String text;
                    // A null value contributes only the prefix, such as "name=".
                    if (fieldValue == null) {
                        map.put(Integer.valueOf(signField.signNumber()), aliasName);
                    } else if (fieldValue instanceof List) {
                        Set<String> treeSet = new TreeSet();
                        for (Object element : (List) fieldValue) {
                            if (element != null) {
                                text = element.toString();
                            } else {
                                text = "";
                            }
                            treeSet.add(text);
                        }
                        StringBuilder stringBuilder2 = new StringBuilder();
                        for (String item : treeSet) {
                            stringBuilder2.append(item);
                        }
                        map.put(Integer.valueOf(signField.signNumber()), aliasName + stringBuilder2.toString());
                    } else if (fieldValue instanceof Map) {
                        Map<String, String> treeMap = new TreeMap();
                        Map valueMap = (Map) fieldValue;
                        for (Object next : valueMap.keySet()) {
                            entryValue = valueMap.get(next);
                            text = next == null ? "" : next.toString();
                            String valueText = entryValue == null ? "" : entryValue.toString();
                            treeMap.put(text, valueText);
                        }
                        StringBuilder stringBuilder2 = new StringBuilder();
                        for (String key : treeMap.keySet()) {
                            entryValue = treeMap.get(key);
                            stringBuilder2.append(key);
                            stringBuilder2.append(entryValue);
                        }
                        map.put(Integer.valueOf(signField.signNumber()), aliasName + stringBuilder2.toString());
                    } else {
                        map.put(Integer.valueOf(signField.signNumber()), aliasName + fieldValue.toString());
                    }
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Each part is followed by the delimiter and the last one is cut off below: parts
            // "a=1" and "b=2" with "&" give "a=1&b=2". With no parts, nothing is cut.
            for (String part : map.values()) {
                stringBuilder.append(part);
                stringBuilder.append(signClass.delimeter());
            }
            if (!(stringBuilder.length() <= 0 || TextUtils
                    .isEmpty(signClass.delimeter()))) {
                stringBuilder.delete(stringBuilder.length() - signClass.delimeter().length(), stringBuilder.length());
            }
            // The salt follows the last part directly, with no delimiter between them.
            if (!TextUtils.isEmpty(signClass.saltFigure())) {
                stringBuilder.append(signClass.saltFigure());
            }
            String signText = stringBuilder.toString();
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(signText.getBytes(UTF8));
                byte[] digest = messageDigest.digest();
                // The 16 digest bytes become 32 characters, high nibble first. The & 15 drops the
                // sign bits a byte gains when it is widened, so byte 0xA7 gives "a7".
                char[] hexChars = new char[32];
                int charIndex = 0;
                for (int i = 0; i < 16; i++) {
                    int lowCharIndex = charIndex + 1;
                    hexChars[charIndex] = HEX_DIGITS[(digest[i] >>> 4) & 15];
                    charIndex = lowCharIndex + 1;
                    hexChars[lowCharIndex] = HEX_DIGITS[digest[i] & 15];
                }
                return new String(hexChars);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
        return null;
    }
}
