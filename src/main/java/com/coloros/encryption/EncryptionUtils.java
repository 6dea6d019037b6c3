/*
 * Deletes rows from the encryption server's file content provider, either with a caller-supplied
 * where clause or through two fixed clauses that reuse that same delete path.
 */
package com.coloros.encryption;

import android.content.Context;
import android.net.Uri;
import text.LogHelper;

public class EncryptionUtils {
    private static final Uri FILE_URI = Uri.parse("content://com.coloros.encyptionserver/file");
    
    /**
     * Any exception is logged and turned into a count of 0, so 0 means either nothing matched or
     * the delete failed.
     */
    public static int delete(Context context, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            count = context.getContentResolver().delete(FILE_URI, selection, selectionArgs);
        } catch (Exception e) {
            LogHelper.e("delete, e=", e, "EncryptionUtils");
        }
        return count;
    }
    
    public static int deleteImage(Context context, ImageInfo imageInfo) {
        if (imageInfo == null) {
            return 0;
        }
        // Matches rows whose encryption_name equals the image's source.
        String selection = "encryption_name=?";
        String[] selectionArgs = new String[]{imageInfo.getSource()};
        return delete(context, selection, selectionArgs);
    }
    
    public static int deleteDeleted(Context context) {
        // Removes every row flagged image_deleted=1; the clause needs no arguments.
        return delete(context, "image_deleted=1", null);
    }
    
}
