/*
 * Value holder for the switch value of each module: the constructor sets every field once and the
 * getters only read them back, so an instance stays as built. toString hands the whole object to
 * Gson, which writes each field under its own name, nests album as an object through its own
 * fields, and by Gson's default leaves out any field that is null.
 */
package com.coloros.cloud.switchstate.http;

import com.google.gson.Gson;

/**
 * The module switches sent to and read from the switch-state server, as JSON (1 on, 0 off).
 */
public class ModelCloudSyncStatus {
    private Integer contact;
    private Integer calendar;
    private Integer bookmark;
    private Integer note;
    /**
     * Unlike the other modules, the gallery is not a single Integer but an object of several
     * switches, so it serialises as a nested JSON object.
     */
    private Album album;
    private Integer record;
    private Integer wifi;
    private Integer health;

    public ModelCloudSyncStatus(Integer contact, Integer calendar, Integer bookmark, Integer note, Album album,
                                Integer record, Integer wifi, Integer health) {
        this.contact = contact;
        this.calendar = calendar;
        this.bookmark = bookmark;
        this.note = note;
        this.album = album;
        this.record = record;
        this.wifi = wifi;
        this.health = health;
    }

    public Integer getContact() {
        return contact;
    }

    public Integer getCalendar() {
        return calendar;
    }

    public Integer getBookmark() {
        return bookmark;
    }

    public Integer getNote() {
        return note;
    }

    public Album getAlbum() {
        return album;
    }

    public Integer getRecord() {
        return record;
    }

    public Integer getWifi() {
        return wifi;
    }

    public Integer getHealth() {
        return health;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call, and the field names above are the JSON keys, so
        // renaming a field changes the JSON that is produced.
        return new Gson().toJson(this);
    }
}
