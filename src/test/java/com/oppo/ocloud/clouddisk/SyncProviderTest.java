/*
 * Drives the transfer records provider through the application's ContentResolver in one sequence.
 * It inserts a row into the all-syncs table and checks that the insert started SyncFileService. It
 * then updates the row's status through the uri that insert returned, reads the row back by its
 * md5, checks the MIME type of the remedy path and deletes the row. Later steps use the row uri
 * from insert, so the order matters.
 */
package com.oppo.ocloud.clouddisk;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transfer records provider, as the manifest names it, through a ContentResolver: a new transfer row starts the
 * transfer service; rows are read, changed by id and removed; the other tables answer their own paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncProviderTest {
    /**
     * The table uri that inserts and reads use; single-row changes go through the uri that insert
     * returns.
     */
    private static final Uri ALL = Uri.parse("content://com.oppo.ocloud.clouddisk.SyncProvider/clouddisk_all_syncs");

    @Test
    public void transferRowsCrud() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sync_type", 1);
        values.put("module", "cloud_disk");
        values.put("sync_file_path", "/sdcard/a.txt");
        values.put("sync_file_md5", "abc");
        values.put("total_bytes", 12L);
        // Status 190 on insert and 200 after the update; the test checks only that the stored
        // value becomes what was written.
        values.put("status", 190);
        Uri row = resolver.insert(ALL, values);
        assertNotNull(row);
        // the app's own start may have started other services too (in its background work)
        boolean started = false;
        // Drains every started-service intent the shadow recorded, since other services may come
        // before or after it; started turns true if any one of them names SyncFileService.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started |= next.getComponent() != null
                    && SyncFileService.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue("a new row starts the transfer service", started);

        ContentValues done = new ContentValues();
        done.put("status", 200);
        // An update through the row uri touches only that row, so the count is 1.
        assertEquals(1, resolver.update(row, done, null, null));
        try (Cursor c = resolver.query(ALL, null, "sync_file_md5=?", new String[] {"abc"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(200, c.getInt(c.getColumnIndexOrThrow("status")));
            assertEquals("/sdcard/a.txt", c.getString(c.getColumnIndexOrThrow("sync_file_path")));
            // retried was not given on insert, so this 0 comes from the provider or the table
            // default.
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("retried")));
        }
        // For the remedy path only the type is checked.
        assertEquals("vnd.android.cursor.dir/sync", resolver.getType(Uri.withAppendedPath(ALL, "remedy")));
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(ALL, null, null, null, null)) {
            // Empty after the one delete, which holds only if the table had no other rows.
            assertEquals(0, c.getCount());
        }
    }
}
