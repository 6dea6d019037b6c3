/*
 * Screen callbacks that the presenter and the contact task use to display attendee lists.
 */
package com.coloros.cloud.share.attendees;

import java.util.List;

public interface AttendeeView {
    /**
     * show contact
     */
    void showContacts(List<Attendee> attendees);

    /**
     * show history
     */
    void showHistory(List<Attendee> attendees);

}
