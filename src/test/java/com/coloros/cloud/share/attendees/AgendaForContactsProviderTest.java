package com.coloros.cloud.share.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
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
    private static final Uri BIRTHS = Uri.parse("content://com.oppo.calendar.agenda/contacts_birth");

    @Test
    public void insertedRowsComeBackAndUnknownUrisAnswerNothing() {
        Robolectric.setupContentProvider(AgendaForContactsProvider.class, "com.oppo.calendar.agenda");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[] {"Ann", "Bob"}) {
            ContentValues values = new ContentValues();
            values.put("attendee_name", name);
            values.put("event_id", 7);
            assertNotNull(resolver.insert(BIRTHS, values));
        }
        try (Cursor c = resolver.query(BIRTHS, new String[] {"attendee_name"}, "event_id=?", new String[] {"7"}, "attendee_name")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Ann", c.getString(0));
            c.moveToNext();
            assertEquals("Bob", c.getString(0));
        }
        Uri unknown = Uri.parse("content://com.oppo.calendar.agenda/unknown");
        assertNull(resolver.query(unknown, null, null, null, null));
        assertNull(resolver.insert(unknown, new ContentValues()));
        assertEquals(0, resolver.delete(unknown, null, null));
    }
}
