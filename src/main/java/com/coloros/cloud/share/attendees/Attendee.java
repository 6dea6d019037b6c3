/*
 * Holds one attendee, with fields mirroring the history_attendee columns. The two-argument
 * constructor fills only the name and contact mode, which suits contact search results. The full
 * constructor rebuilds a stored history row. matches and matchesChip compare attendees with each
 * other and with chip entries.
 */
package com.coloros.cloud.share.attendees;

import com.android.ex.chips.RecipientEntry;

public class Attendee {
    private int attendeeId;
    private int ssoId;
    private int eventId;
    private String attendeeName;
    private String contactMode;
    private int attendeeStatus;
    private long updateTime;

    private int relationship;
    private int attendeeType;

    /**
     * Every field other than the name and contact mode keeps Java's default of 0, so a row built
     * from this object stores 0 for the ids, status, time, relationship and type.
     */
    public Attendee(String name, String contact) {
        this.attendeeName = name;
        this.contactMode = contact;
    }

    public int getAttendeeId() {
        return attendeeId;
    }

    public String getAttendeeName() {
        return attendeeName;
    }

    public int getRelationship() {
        return relationship;
    }

    public int getAttendeeStatus() {
        return attendeeStatus;
    }

    public int getAttendeeType() {
        return attendeeType;
    }

    public String getContactMode() {
        return contactMode;
    }

    public int getEventId() {
        return eventId;
    }

    public int getSsoId() {
        return ssoId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAttendeeName(String attendeeName) {
        this.attendeeName = attendeeName;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Attendee(int attendeeId, int ssoId, int eventId, String attendeeName, String contactMode, int attendeeStatus, long updateTime, int relationship, int attendeeType) {
        this.attendeeId = attendeeId;
        this.ssoId = ssoId;
        this.eventId = eventId;
        this.attendeeName = attendeeName;
        this.contactMode = contactMode;
        this.attendeeStatus = attendeeStatus;
        this.updateTime = updateTime;
        this.relationship = relationship;
        this.attendeeType = attendeeType;
    }

    /**
     * A null argument gives false. Otherwise this object's name and contact mode must both equal
     * the other's; equals is called on this object's values, so a null name or contact mode here
     * throws a NullPointerException.
     */
    public boolean matches(Attendee attendee) {
        if (null != attendee) {
            String attendeeName = attendee.attendeeName;
            String attendeeEmail = ((Attendee) attendee).contactMode;
            return this.attendeeName.equals(attendeeName) && this.contactMode.equals(attendeeEmail);
        }
        return false;
    }

    /**
     * Compares only the contact mode with the chip destination and ignores the name. A null chip gives false.
     */
    public boolean matchesChip(RecipientEntry chip) {
        if (null != chip) {
            // The contact mode is the receiver of equals, so it must be non-null; a null
            // destination on a non-null chip just gives false.
            return this.contactMode.equals(chip.getDestination());
        }
        return false;
    }
}
