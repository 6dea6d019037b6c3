/*
 * Marker callback holding the presenter whose view receives the contact search results.
 */
package com.coloros.cloud.share.attendees;

class ContactSearchCallback implements ContactSearcher.SearchCallback {
    final AttendeePresenter presenter;

    ContactSearchCallback(AttendeePresenter presenter) {
        this.presenter = presenter;
    }
}
