/*
 * Checks, under Robolectric, that the file provider maps a file on external storage to a content
 * uri under the given authority, and that a query on that uri through the application's
 * ContentResolver returns the file's name and its size in bytes.
 */
package com.nearme.clouddisk.module.filemanager.provider;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cloud disk's file share provider, as the manifest names it: it hands out a uri for a local file that another
 * app reads through a ContentResolver (name and size).
 */
@RunWith(RobolectricTestRunner.class)
public class MyFileProviderTest {
    @Test
    public void handsOutAFileUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(Environment.getExternalStorageDirectory(), "Cloud Drive/notes.txt");
        // mkdirs gives false when the folder already exists, so this assert needs a storage
        // directory without that folder when the test starts.
        assertTrue(file.getParentFile().mkdirs());
        Files.write(file.toPath(), "hello disk".getBytes(StandardCharsets.UTF_8));

        Uri uri = MyFileProvider.getUriForFile(app, "com.nearme.clouddisk.fileprovider", file);
        assertEquals("com.nearme.clouddisk.fileprovider", uri.getAuthority());
        // A null projection asks for the provider's default columns; getColumnIndexOrThrow fails
        // the test if the name or size column is absent.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("notes.txt", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // The expected size is the byte count written above: "hello disk" is 10 ASCII
            // characters, so 10 bytes in UTF-8.
            assertEquals(10, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
