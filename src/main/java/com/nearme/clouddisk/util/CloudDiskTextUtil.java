/*
 * Collects text helpers for the cloud-disk screens: input filters that reject emoji, file-name
 * characters or overlong text, URL encoding and query merging, null-tolerant CharSequence checks,
 * Base64-wrapped Java serialization and hex formatting. The three filter builders append through
 * addInputFilter. The emoji and file-name filters share decideToShowToast, whose static last-input
 * and last-time fields throttle repeated toasts across every field that uses them. mergeUrl reads
 * an existing query with decodeUrl and writes the merged one with encodeUrl. Regex patterns are
 * compiled lazily and kept in static fields.
 */
package com.nearme.clouddisk.util;

import text.LogHelper;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class CloudDiskTextUtil {
    public static final String EMPTY = "";
    /**
     * Only the first sixteen entries are read, by toHexString, so hex output is lowercase.
     */
    private static final char[] DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z'};
    private static final String START_SPACES_REGEX = "^\\s+";
    private static final String TAG = "CloudDiskTextUtils";
    /**
     * Caches Class.getSimpleName results; threads that miss at the same time both put the same
     * name.
     */
    private static final Map<Class, String> sClassNames = new ConcurrentHashMap<>();
    /**
     * Last text seen by decideToShowToast and its time in milliseconds, shared by every emoji and
     * file-name filter on every field.
     */
    private static String sLastUpdateInput = "";
    private static Pattern sEmojiPattern;
    private static Pattern sFileNameIllegalPattern;
    private static long sUpdateLastTime = 0L;

    private CloudDiskTextUtil() {
        throw new RuntimeException("CloudDiskTextUtils cannot be instantiated");
    }

    public static void addEmojiInputFilter(final EditText editText, final Toast toast) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A rejected edit returns the slice of dest it would replace, which leaves the
                // field unchanged: typing an emoji at the end of "ab" has dstart equal to dend, so
                // an empty slice is returned and nothing is inserted. With a null dest the source
                // is returned as is.
                if (containsEmoji(source)) {
                    decideToShowToast(source, toast);
                    if (dest != null) {
                        source = dest.subSequence(dstart, dend);
                    }
                }
                return source;
            }
        };
        addInputFilter(editText, filter);
    }

    public static void addIllgalFileNameInputFilter(final EditText editText, final Toast toast) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Same rejection as the emoji filter: when source holds any illegal character, the
                // replaced slice of dest is returned, dropping the edit, and the toast goes
                // through the shared throttle.
                if (containsIllegalCharFileName(source)) {
                    decideToShowToast(source, toast);
                    if (dest != null) {
                        source = dest.subSequence(dstart, dend);
                    }
                }
                return source;
            }
        };
        addInputFilter(editText, filter);
    }

    public static void addInputFilter(EditText editText, InputFilter inputFilter) {
        // Existing filters keep their order and the new one goes last, so it sees text already
        // changed by earlier filters.
        InputFilter[] inputFilters = editText.getFilters();
        InputFilter[] newFilters;
        int length;
        if (inputFilters == null) {
            newFilters = new InputFilter[1];
            length = 0;
        } else {
            length = inputFilters.length;
            newFilters = new InputFilter[(length + 1)];
        }
        System.arraycopy(inputFilters, 0, newFilters, 0, length);
        newFilters[length] = inputFilter;
        editText.setFilters(newFilters);
    }

    public static void addLengthInputFilter(final EditText editText, final int maxLength, final Toast toast) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (TextUtils.isEmpty(source)) {
                    return source;
                }
                int start_length = source.length();
                // With an empty field and oversized input, the input is cut to maxLength without
                // showing the toast.
                if (TextUtils.isEmpty(dest) && start_length > maxLength) {
                    return source.subSequence(0, maxLength);
                }
                // Room for this edit is maxLength minus the current length plus the characters
                // being replaced. Example: maxLength 10, dest of 8 characters and a plain insert
                // give room 2, so pasting "xyz" shows the toast and keeps "xy"; replacing 3 of
                // those 8 characters gives room 5.
                int new_length = maxLength - dest.length() + (dend - dstart);
                // Clamped so a field already longer than maxLength cuts the edit to an empty
                // sequence instead of using a negative end index.
                if (new_length < 0) {
                    new_length = 0;
                }
                if (start_length > new_length) {
                    if (toast != null) {
                        toast.show();
                    }
                    source = source.subSequence(0, new_length);
                }
                return source;
            }
        };
        addInputFilter(editText, filter);
    }

    public static boolean containsEmoji(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return false;
        }
        if (sEmojiPattern == null) {
            // Compiled on the first non-empty call and reused; ranges written as surrogate pairs
            // cover characters outside the basic plane, and one matching character anywhere makes
            // find return true.
            sEmojiPattern = Pattern.compile("\uff1f|\u2b55|\u2b50|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\ud83e\udd10-\ud83e\udd20]");
        }
        return sEmojiPattern.matcher(charSequence).find();
    }

    public static boolean containsIllegalCharFileName(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (sFileNameIllegalPattern == null) {
            // Matches when any of backslash, slash, asterisk, colon, question mark, angle
            // brackets, pipe or double quote appears anywhere: "a:b" gives true, "a_b" false.
            sFileNameIllegalPattern = Pattern.compile(".*[\\\\/*:?<>|\"]+?.*");
        }
        return sFileNameIllegalPattern.matcher(str).find();
    }

    private static void decideToShowToast(CharSequence charSequence, Toast toast) {
        if (toast != null) {
            // skip "<" and the same input repeated within 100 ms
            if (!charSequence.toString().equals("<") && (!charSequence.toString().equals(sLastUpdateInput) || System.currentTimeMillis() - sUpdateLastTime >= 100)) {
                toast.show();
            }
            // Recorded even when the toast was skipped, so each repeat moves the 100 ms window
            // forward: "x" at 0 ms shows, at 50 ms is skipped, and at 160 ms shows because 160
            // minus 50 is at least 100.
            sLastUpdateInput = charSequence.toString();
            sUpdateLastTime = System.currentTimeMillis();
        }
    }

    public static String decodeUrl(String decodedUrl) {
        // Null is read as an empty string. "+" becomes a space and "%xx" sequences become UTF-8
        // characters; a malformed escape such as a lone "%" throws, and the input is then returned
        // undecoded after logging.
        if (decodedUrl == null) {
            decodedUrl = "";
        }
        try {
            return URLDecoder.decode(decodedUrl, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            LogHelper.logError("decodeUrl: ", e, TAG);
            return decodedUrl;
        }
    }

    public static <T extends CharSequence> T emptyToNull(T charSequence) {
        return isNullOrEmpty(charSequence) ? null : charSequence;
    }

    public static String encodeUrl(String decodedUrl) {
        // Null becomes an empty string; output is form encoding, where a space becomes "+" and
        // reserved characters become "%xx" UTF-8 bytes, so "a b&c" becomes "a+b%26c".
        if (decodedUrl == null) {
            decodedUrl = "";
        }
        try {
            return URLEncoder.encode(decodedUrl, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            LogHelper.logError("encodeUrl: ", e, TAG);
            return decodedUrl;
        }
    }

    public static boolean equalsIgnoreCase(CharSequence charSequence, CharSequence charSequence2) {
        // The same reference, including both null, counts as equal; lengths must match before the
        // character scan runs.
        if (charSequence == charSequence2) {
            return true;
        }
        if (charSequence == null || charSequence2 == null) {
            return false;
        }
        int length = charSequence.length();
        return length == charSequence2.length() && regionMatches(true, charSequence, 0, charSequence2, 0, length);
    }

    public static Object fromBase64String(String base64String) {
        Object object = null;
        try {
            // Reverses toBase64String: Base64 text, then Java deserialization of one object. Any
            // exception, such as bad Base64 or an unknown class, is logged and gives null.
            byte[] data = Base64.decode(base64String, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            LogHelper.logFailure("fromString: ", e, TAG);
            return null;
        }
    }

    public static String getClassSimpleName(Class<?> cls) {
        if (cls == null) {
            return "Null";
        }
        String classSimpleName = sClassNames.get(cls);
        if (classSimpleName != null) {
            return classSimpleName;
        }
        String name = cls.getSimpleName();
        sClassNames.put(cls, name);
        return name;
    }

    public static long hashCode(CharSequence charSequence) {
        if (charSequence == null) {
            return 0;
        }
        // Strings use their own int hash widened to long, which can be negative; other sequences
        // run the same base-31 formula in long arithmetic. Both give 3105 for "ab" (97 times 31
        // plus 98) but differ once the int result would overflow.
        if (charSequence instanceof String) {
            return (long) charSequence.hashCode();
        }
        long hashCode = 0;
        int count = 0;
        int len = charSequence.length();
        while (count < len) {
            hashCode = ((long) charSequence.charAt(count)) + (hashCode * 31);
            count++;
        }
        return hashCode;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        // Unlike isNullOrEmpty, null gives false here.
        return charSequence != null && charSequence.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static String mergeUrl(String baseUrl, Map<String, String> params) {
        return mergeUrl(baseUrl, params, false);
    }

    public static <T extends CharSequence> T nullToEmpty(T charSequence) {
        return charSequence == null ? (T) EMPTY : charSequence;
    }

    private static boolean regionMatches(boolean ignoreCase, CharSequence charSequence, int thisStart, CharSequence charSequence2, int otherStart, int length) {
        // Bounds are checked first, with end positions compared as longs, so an out-of-range
        // region returns false instead of throwing from charAt.
        if (otherStart < 0 || thisStart < 0 || ((long) (thisStart + length)) > charSequence.length() || ((long) (otherStart + length)) > charSequence2.length()) {
            return false;
        }
        int otherIndex = otherStart;
        while (length > 0) {
            int nextThis = thisStart + 1;
            char charAt = charSequence.charAt(thisStart);
            int nextOther = otherIndex + 1;
            char charAt2 = charSequence2.charAt(otherIndex);
            // Ignoring case, uppercase forms are compared first, then the lowercase of those
            // uppercase forms, which catches characters whose uppercase forms differ but fold to
            // the same lowercase.
            if (!(charAt == charAt2 || (ignoreCase && (Character.toUpperCase(charAt) == Character.toUpperCase(charAt2) || Character.toLowerCase(Character.toUpperCase(charAt)) == Character.toLowerCase(Character.toUpperCase(charAt2)))))) {
                return false;
            }
            length--;
            thisStart = nextThis;
            otherIndex = nextOther;
        }
        return true;
    }

    public static String substring(CharSequence charSequence, int start, int end) {
        if (charSequence == null) {
            return null;
        }
        // The end is clamped to the length, and a start past it gives an empty string: for
        // "hello", (3, 10) gives "lo" and (7, 10) gives "".
        int min = Math.min(end, charSequence.length());
        return start > min ? EMPTY : charSequence.subSequence(start, min).toString();
    }

    public static String toBase64String(Serializable o) {
        try {
            // Base64.DEFAULT wraps lines, matching the flag fromBase64String decodes with; a
            // failure such as a non-serializable object in the graph is logged and gives null.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(o);
            objectOutputStream.close();
            return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            LogHelper.logFailure("fromString: ", e, TAG);
            return null;
        }
    }

    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, EMPTY);
    }

    public static String trimStart(String str) {
        // Only leading whitespace is removed; trailing whitespace stays, and a null str throws
        // NullPointerException.
        return str.replaceFirst(START_SPACES_REGEX, EMPTY);
    }

    public static String toHexString(byte[] bytes, String separator) {
        if (bytes == null || bytes.length == 0) {
            return EMPTY;
        }
        int length = bytes.length;
        int separatorLength = separator.length();
        // Capacity is two characters per byte plus one separator between neighbouring bytes: three
        // bytes with ":" need 6 plus 2.
        StringBuilder sb = new StringBuilder((separatorLength * (length - 1)) + (length * 2));
        for (byte b : bytes) {
            int v = b & 255;
            // A separator goes before every byte but the first, since the builder is empty only
            // then; {0x0A, 0xFF} with ":" gives "0a:ff".
            if (separatorLength > 0 && sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(DIGITS[(v >>> 4) & 15]);
            sb.append(DIGITS[v & 15]);
        }
        return sb.toString();
    }

    public static String mergeUrl(String url, Map<String, String> params, boolean removeEmpty) {
        // With nothing to add, the URL is returned untouched and its existing query is not
        // re-encoded.
        if (params == null || params.isEmpty()) {
            return url;
        }
        String baseUrl;
        StringBuilder stringBuilder;
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        int queryIndex = url.indexOf('?');
        int fragmentIndex = url.indexOf('#');
        // A query is read only when '?' sits after position 0 and before any '#'; a '?' after '#'
        // stays part of the fragment.
        if (queryIndex > 0 && (fragmentIndex < 0 || queryIndex < fragmentIndex)) {
            baseUrl = url.substring(0, queryIndex);
            String query;
            if (fragmentIndex > queryIndex) {
                query = url.substring(queryIndex + 1, fragmentIndex);
            } else {
                query = url.substring(queryIndex + 1);
            }
            if (!query.isEmpty()) {
                String[] split;
                // Pairs are split on '&', or on ';' when no '&' qualifies, or else the whole query
                // is one pair.
                if (query.indexOf('&') > 0) {
                    split = query.split("&");
                } else {
                    if (query.indexOf(';') > 0) {
                        split = query.split(";");
                    } else {
                        split = new String[]{query};
                    }
                }
                for (String pair : split) {
                    int equalsIndex = pair.indexOf('=');
                    // A bare name without '=' is kept with an empty value and is not decoded, so
                    // "x%20y" is written back as "x%2520y=" because encodeUrl escapes its '%'.
                    if (equalsIndex < 0) {
                        linkedHashMap.put(pair, EMPTY);
                    } else {
                        // Existing pairs are decoded here and encoded again on rebuild, so
                        // "q=a%20b" comes back as "q=a+b"; a repeated name keeps its first
                        // position but the last value.
                        linkedHashMap.put(decodeUrl(pair.substring(0, equalsIndex)), decodeUrl(pair.substring(equalsIndex + 1)));
                    }
                }
            }
        } else if (fragmentIndex > 0) {
            baseUrl = url.substring(0, fragmentIndex);
        } else {
            baseUrl = url;
        }
        // With removeEmpty, a null or empty param value deletes that name even if it came from the
        // original query; without it, a null value is written as "name=" because encodeUrl turns
        // null into an empty string.
        if (removeEmpty) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) {
                    linkedHashMap.remove(entry.getKey());
                } else {
                    linkedHashMap.put(entry.getKey(), entry.getValue());
                }
            }
        } else {
            linkedHashMap.putAll(params);
        }
        stringBuilder = new StringBuilder(baseUrl);
        // TEXT_LENGTH stays true only until the first pair is written, so the first pair follows
        // '?' and every later one follows '&'.
        boolean TEXT_LENGTH = true;
        for (Map.Entry<String, String> entry2 : linkedHashMap.entrySet()) {
            if (TEXT_LENGTH) {
                stringBuilder.append('?');
                TEXT_LENGTH = false;
            } else {
                stringBuilder.append('&');
            }
            stringBuilder.append(encodeUrl(entry2.getKey()));
            stringBuilder.append('=');
            stringBuilder.append(encodeUrl(entry2.getValue()));
        }
        if (fragmentIndex > 0) {
            // The fragment is kept exactly as it appears in the original URL.
            String fragment = url.substring(fragmentIndex + 1);
            stringBuilder.append('#');
            stringBuilder.append(fragment);
        }
        return stringBuilder.toString();
    }
}
