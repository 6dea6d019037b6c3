/*
 * Stand-in for the recipient-chips library (com.android.ex.chips, an Android platform library
 * that is not published to a package registry). One chosen recipient: its display name and its
 * destination (e-mail address or phone number).
 */
package com.android.ex.chips;

public class RecipientEntry {
    private final String displayName;
    private final String destination;

    public RecipientEntry(String displayName, String destination) {
        this.displayName = displayName;
        this.destination = destination;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDestination() {
        return destination;
    }
}
