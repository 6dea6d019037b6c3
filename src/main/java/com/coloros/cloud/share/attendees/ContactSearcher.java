/*
 * Starts one ContactQueryTask for each search and holds the column list and log tag that the task
 * uses. SearchCallback declares no methods, so results reach the view through the callback's
 * presenter field.
 */
package com.coloros.cloud.share.attendees;

public class ContactSearcher {

    private static final String TAG = "i";

    public void search(String searchString, SearchCallback searchCallback) {
        ContactQueryTask task = new ContactQueryTask(this, searchCallback);
        task.execute(searchString);
    }


    static final String[] PROJECTION = new String[] {
            "_id",
            "contact_id",
            "data2",
            "data1",
            "data3",
            "display_name",
            "mimetype"
    };


    interface SearchCallback{
    }

    static String getTag() {
        return TAG;
    }
}
