/*
 * Holds static string helpers for joining arrays, filtering characters, checking emptiness and
 * parsing JSON from bytes.
 */
package app.upload.crypto;

import android.text.TextUtils;

import com.coloros.cloud.util.LogUtil2;

import org.json.JSONObject;

public final class StringUtil {
    private static final String TAG = StringUtil.class.getSimpleName();

    /**
     * A null array gives null, and a null separator joins with nothing. Null elements add no text
     * but keep their separators: {"a", null, "b"} with "," gives "a,,b". The builder capacity is
     * only an estimate from the first element's length, or 16 if that element is null.
     */
    public static String join(String[] array, String separator) {
        if (array == null) {
            return null;
        }
        int arraySize = array.length;
        int sizeSep = (separator == null) || (separator.equals("")) ? 0 : separator.length();
        int sizeAggregate = (arraySize == 0 ? 0 : arraySize * (sizeSep + (array[0] == null ? 16 : array[0].length())));
        StringBuilder stringBuilder = new StringBuilder(sizeAggregate);

        for (int idx = 0; idx < arraySize; idx++) {
            if ((idx > 0) && (separator != null)) {
                stringBuilder.append(separator);
            }
            if (array[idx] != null) {
                stringBuilder.append(array[idx]);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Keeps only chars 32 to 126, printable ASCII; tabs, newlines, DEL and all non-ASCII chars are
     * removed.
     */
    public static String stripControlChars(String string) {
        StringBuilder buf = new StringBuilder();
        int len = string.length();
        for (int i = 0; i < len; i++) {
            char c = string.charAt(i);
            if ((c > 31) && (c < 127)) {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Puts double quotes around each element and commas between them, with no brackets: {"a","b"}
     * gives "a","b". Elements are not escaped, and a null or empty first element returns null.
     */
    public static String jsonJoin(String[] array) {
        boolean isNull = TextUtils.isEmpty(array[0]);
        if (isNull) {
            LogUtil2.error(TAG, "jsonJoin error, array[0] null");
            return null;
        }
        int arraySize = array.length;
        int sizeAggregate = 3 * arraySize + arraySize * array[0].length();
        StringBuilder stringBuilder = new StringBuilder(sizeAggregate);
        for (int idx = 0; idx < arraySize; idx++) {
            if (idx > 0) {
                stringBuilder.append(',');
            }
            stringBuilder.append('"').append(array[idx]).append('"');
        }
        return stringBuilder.toString();
    }

    public static boolean isEmpty(String string) {
        return (string == null) || ("".equals(string));
    }

    /**
     * Decodes the bytes as UTF-8; an empty body gives an empty JSONObject, while any other invalid
     * text makes the JSONObject constructor throw.
     */
    public static JSONObject parseJson(byte[] data) throws Exception {
        String body = new String(data, "utf-8");
        if (isEmpty(body)) {
            return new JSONObject();
        }
        return new JSONObject(body);
    }
}
