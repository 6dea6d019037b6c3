/*
 * Connects the attendee screen to its data. Loads, inserts and updates of history go synchronously
 * through HistoryAttendeeModel on the calling thread. A contact search runs in ContactSearcher's
 * background task, which later calls showContacts on this presenter's view.
 */
package com.coloros.cloud.share.attendees;

import android.content.Context;

import java.util.List;

public class AttendeePresenter {
    private Context context;
    private HistoryAttendeeModel historyModel;
    private ContactSearcher contactSearcher;

    AttendeeView view;

    public AttendeePresenter(Context context) {
        this.context = context;
        historyModel = new HistoryAttendeeModel(this.context);
        contactSearcher = new ContactSearcher();
        // The Context passed in must also implement AttendeeView, or this cast throws a
        // ClassCastException.
        this.view = (AttendeeView) this.context;

    }

    public void updateAttendee(Attendee attendee) {
        historyModel.updateAttendee(attendee);
    }

    public void loadHistory() {
        List<Attendee> history = historyModel.queryAttendees();
        view.showHistory(history);
    }

    public void insertAttendee(Attendee item) {
        historyModel.insertAttendee(item);
    }

    public void searchContacts(String searchString) {
        contactSearcher.search(searchString, new ContactSearchCallback(this));
    }
}
