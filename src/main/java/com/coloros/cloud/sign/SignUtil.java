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
        if (clazz.isAnnotationPresent(SignClass.class)) {
            SignClass signClass = clazz.getAnnotation(SignClass.class);
            List<Field> list = new LinkedList<>();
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
            Map<Integer, String> map = new TreeMap<>();
            for (Field field2 : list) {
                SignField signField = (SignField) field2.getAnnotation(SignField.class);
                if (signField.isSignField()) {
                    String aliasName = signField.aliasName();
                    StringBuilder stringBuilder = new StringBuilder();
                    if (TextUtils.isEmpty(aliasName)) {
                        aliasName = field2.getName();
                    }
                    aliasName = stringBuilder.append(aliasName).append("=").toString();
                    field2.setAccessible(true);
                    Object obj;
                    try {
                        obj = field2.get(signBean);
                    } catch (Exception e) {
                        return "";
                    }
                    Object obj2;
                    String substring;
                    if (obj == null) {
                        map.put(Integer.valueOf(signField.signNumber()), aliasName);
                    } else if (obj instanceof List) {
                        Set<String> treeSet = new TreeSet();
                        for (Object obj22 : (List) obj) {
                            if (obj22 != null) {
                                substring = obj22.toString();
                            } else {
                                substring = "";
                            }
                            treeSet.add(substring);
                        }
                        StringBuilder stringBuilder2 = new StringBuilder();
                        for (String substring2 : treeSet) {
                            stringBuilder2.append(substring2);
                        }
                        map.put(Integer.valueOf(signField.signNumber()), aliasName + stringBuilder2.toString());
                    } else if (obj instanceof Map) {
                        Map<String, String> treeMap = new TreeMap();
                        Map map2 = (Map) obj;
                        for (Object next : map2.keySet()) {
                            obj2 = map2.get(next);
                            substring = next == null ? "" : next.toString();
                            String obj3 = obj2 == null ? "" : obj2.toString();
                            treeMap.put(substring, obj3);
                        }
                        StringBuilder stringBuilder2 = new StringBuilder();
                        for (String key : treeMap.keySet()) {
                            obj2 = (String) treeMap.get(key);
                            stringBuilder2.append(key);
                            stringBuilder2.append(obj2);
                        }
                        map.put(Integer.valueOf(signField.signNumber()), aliasName + stringBuilder2.toString());
                    } else {
                        map.put(Integer.valueOf(signField.signNumber()), aliasName + obj.toString());
                    }
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (String append : map.values()) {
                stringBuilder.append(append);
                stringBuilder.append(signClass.delimeter());
            }
            if (!(stringBuilder.length() <= 0 || TextUtils
                    .isEmpty(signClass.delimeter()))) {
                stringBuilder.delete(stringBuilder.length() - signClass.delimeter().length(), stringBuilder.length());
            }
            if (!TextUtils.isEmpty(signClass.saltFigure())) {
                stringBuilder.append(signClass.saltFigure());
            }
            String stringBuilder2 = stringBuilder.toString();
            try {
                MessageDigest instance = MessageDigest.getInstance("MD5");
                instance.update(stringBuilder2.getBytes(UTF8));
                byte[] digest = instance.digest();
                char[] cArr = new char[32];
                int i = 0;
                for (int i2 = 0; i2 < 16; i2++) {
                    int i3 = i + 1;
                    cArr[i] = HEX_DIGITS[(digest[i2] >>> 4) & 15];
                    i = i3 + 1;
                    cArr[i3] = HEX_DIGITS[digest[i2] & 15];
                }
                return new String(cArr);
            } catch (NoSuchAlgorithmException e2) {
                return null;
            }
        }
        return null;
    }
}
