/*
 * Drives AgendaForContactsProvider through Robolectric's content resolver. Rows are inserted into
 * the contacts_birth collection and read back with a projection, selection and sort order, or
 * addressed one at a time by an id appended to that uri. Uris the provider does not match answer
 * null for query and insert and zero for delete. The last test skips the provider and calls
 * onUpgrade on its DatabaseHelper directly.
 */
package com.coloros.cloud.share.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgendaForContactsProviderTest {
    /**
     * Collection uri: insert answers a row uri under it, whose last segment the second test parses
     * as the row id.
     */
    private static final Uri BIRTHS = Uri.parse("content://com.oppo.calendar.agenda/contacts_birth");

    @Test
    public void insertedRowsComeBackAndUnknownUrisAnswerNothing() {
        // Registers the provider under its authority so the resolver below routes these uris to
        // it; it must come before any resolver call.
        Robolectric.setupContentProvider(AgendaForContactsProvider.class, "com.oppo.calendar.agenda");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[] {"Ann", "Bob"}) {
            ContentValues values = new ContentValues();
            values.put("attendee_name", name);
            // Both rows share event_id 7, so the selection below matches both.
            values.put("event_id", 7);
            assertNotNull(resolver.insert(BIRTHS, values));
        }
        // The sort on attendee_name fixes the order, so Ann is first and Bob second.
        try (Cursor c = resolver.query(BIRTHS, new String[] {"attendee_name"}, "event_id=?", new String[] {"7"}, "attendee_name")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Ann", c.getString(0));
            c.moveToNext();
            assertEquals("Bob", c.getString(0));
        }
        Uri unknown = Uri.parse("content://com.oppo.calendar.agenda/unknown");
        // A path the provider does not match gives these empty answers instead of an exception.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertNull(resolver.insert(unknown, new ContentValues()));
        assertEquals(0, resolver.delete(unknown, null, null));
    }

    /** A contacts_birth/# uri reads, changes and removes the row of that id alone. */
    @Test
    public void oneRowIsReadChangedAndRemovedByItsId() {
        Robolectric.setupContentProvider(AgendaForContactsProvider.class, "com.oppo.calendar.agenda");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri[] rows = new Uri[2];
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put("attendee_name", i == 0 ? "Ann" : "Bob");
            rows[i] = resolver.insert(BIRTHS, values);
        }
        // Rebuilds Bob's row uri from the id parsed off the uri that insert returned; for example,
        // an answer ending in /2 gives contacts_birth/2.
        Uri bob = ContentUris.withAppendedId(BIRTHS, ContentUris.parseId(rows[1]));
        try (Cursor c = resolver.query(bob, new String[] {"attendee_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Bob", c.getString(0));
        }
        ContentValues status = new ContentValues();
        status.put("attendee_status", 2);
        // The update sets attendee_status to 2, which the delete's selection then requires, so the
        // delete counts 1 only if the update reached that row.
        assertEquals(1, resolver.update(bob, status, null, null));
        assertEquals(1, resolver.delete(bob, "attendee_status=?", new String[] {"2"}));
        // After the delete by Bob's id, only Ann is left in the whole collection.
        try (Cursor c = resolver.query(BIRTHS, new String[] {"attendee_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Ann", c.getString(0));
        }
    }

    /** A raised schema version runs onUpgrade, which drops and recreates the table, so the database opens again. */
    @Test
    public void anUpgradeRecreatesTheTable() {
        AgendaForContactsProvider.DatabaseHelper helper =
                new AgendaForContactsProvider.DatabaseHelper(RuntimeEnvironment.getApplication());
        // The helper owns its own database here, apart from any provider instance.
        android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("attendee_name", "Ann");
        db.insert("history_attendee", null, values);
        // The call is made directly on the open database with versions 1 and 2, rather than by
        // raising the helper's version.
        helper.onUpgrade(db, 1, 2);
        try (Cursor c = db.query("history_attendee", null, null, null, null, null, null)) {
            // An empty table that can still be queried shows both steps: a dropped table would
            // make the query throw, and a kept one would still hold Ann.
            assertEquals(0, c.getCount());
        }
        helper.close();
    }
}
