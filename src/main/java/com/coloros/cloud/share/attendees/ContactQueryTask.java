/*
 * Runs a contact lookup off the main thread. doInBackground appends the first argument as a path
 * segment of the phone filter URI and queries with ContactSearcher.PROJECTION. Each row becomes a
 * name plus data1 Attendee. onPostExecute runs on the main thread and hands the list to the view
 * held by the callback's presenter.
 */
package com.coloros.cloud.share.attendees;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

class ContactQueryTask extends AsyncTask<String, Void, List<Attendee>> {
    final ContactSearcher.SearchCallback callback;
    ContactQueryTask(ContactSearcher contactSearcher, ContactSearcher.SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<Attendee> doInBackground(String... strings) {
        List<Attendee> listContacts = new ArrayList<>();
        Uri.Builder builder = Phone.CONTENT_FILTER_URI.buildUpon();
        LogUtil2.debug(ContactSearcher.getTag(), "queryContacts doInBackground string =" + strings[0]);
        // A null or empty search string becomes an empty path segment rather than being skipped.
        if (TextUtils.isEmpty(strings[0])) {
            builder.appendPath("");
        } else {
            builder.appendPath(strings[0]);
        }
        builder.appendQueryParameter("oppo_query", "true");

        Uri uri = builder.build();

        Cursor cursor = null;
        try {
            // Any exception, including a null cursor failing at moveToNext, is logged and ends the
            // loop, so the rows read so far (possibly none) are returned instead of an error.
            cursor = CloudApplication.appContext.getContentResolver().query(uri, ContactSearcher.PROJECTION, null, null, null);
            while (cursor.moveToNext()) {
                String displayId = cursor.getString(cursor.getColumnIndex("contact_id"));
                String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                String displayEmial = cursor.getString(cursor.getColumnIndex("data1"));
                listContacts.add(new Attendee(displayName, displayEmial));
            }
        } catch(Exception e) {
            LogUtil2.error(ContactSearcher.getTag(), "Error occurred while querying contacts, msg:" + e.getMessage());
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return listContacts;
    }

    @Override
    protected void onPostExecute(List<Attendee> attendees) {
        super.onPostExecute(attendees);
        if (null != callback) {
            LogUtil2.debug(ContactSearcher.getTag(), "onPostExecute");
            // The callback must be a ContactSearchCallback; any other SearchCallback
            // implementation throws a ClassCastException here.
            AttendeeView attendeeView = ((ContactSearchCallback)callback).presenter.view;
            attendeeView.showContacts(attendees);
        }
    }
}
