/*
 * Holds one set of sync switch values together with a version, a dirty value and a row id, all
 * nullable, so null can mean "not given". The setters return the object for chaining, copyFrom
 * overwrites one object with another, and isAnyEnabled reduces some of the switches to a 0 or 1
 * flag. The database manager maps most of these fields to the columns of its table and back.
 */
package com.coloros.cloud.switchstate;

public class SwitchStateParams {
    /**
     * Each field is a boxed value so that null can mean unset; the database manager skips null
     * fields when writing, which lets a partly filled object update only the columns it carries.
     */
    private Integer bookmark;
    private Integer calendar;
    private Integer contact;
    private Integer dirty;
    private Integer findPhone;
    private Integer gallery;
    private Integer galleryBackupFile;
    private Integer galleryGprs;
    private Integer galleryShareAtlas;
    private Integer gallerySlimming;
    /**
     * Unlike the other switches, health and record have no column in the switch table, so they
     * exist only in memory, although copyFrom and isAnyEnabled use them.
     */
    private Integer health;
    /**
     * Row id read from the database; copyFrom does not copy it and it is never written to a
     * column.
     */
    private Integer id;
    private Integer note;
    private Integer record;
    private Integer timingBackup;
    /**
     * A Long rather than an Integer, matching the LONG version column.
     */
    private Long version;
    private Integer wifi;

    public Integer getBookmark() {
        return this.bookmark;
    }

    public Integer getCalendar() {
        return this.calendar;
    }

    public Integer getContact() {
        return this.contact;
    }

    public Integer getDirty() {
        return this.dirty;
    }

    public Integer getFindPhone() {
        return this.findPhone;
    }

    public Integer getGallery() {
        return this.gallery;
    }

    public Integer getGalleryBackupFile() {
        return this.galleryBackupFile;
    }

    public Integer getGalleryGprs() {
        return this.galleryGprs;
    }

    public Integer getGalleryShareAtlas() {
        return this.galleryShareAtlas;
    }

    public Integer getGallerySlimming() {
        return this.gallerySlimming;
    }

    public Integer getHealth() {
        return this.health;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getNote() {
        return this.note;
    }

    public Integer getRecord() {
        return this.record;
    }

    public Integer getTimingBackup() {
        return this.timingBackup;
    }

    public Long getVersion() {
        return this.version;
    }

    public Integer getWifi() {
        return this.wifi;
    }

    /**
     * Each setter returns this, so calls can be chained, for example new
     * SwitchStateParams().setDirty(1).setContact(0).
     */
    public SwitchStateParams setBookmark(Integer bookmark) {
        this.bookmark = bookmark;
        return this;
    }

    public SwitchStateParams setCalendar(Integer calendar) {
        this.calendar = calendar;
        return this;
    }

    public SwitchStateParams setContact(Integer contact) {
        this.contact = contact;
        return this;
    }

    public SwitchStateParams setDirty(Integer dirty) {
        this.dirty = dirty;
        return this;
    }

    public SwitchStateParams setFindPhone(Integer findPhone) {
        this.findPhone = findPhone;
        return this;
    }

    public SwitchStateParams setGallery(Integer gallery) {
        this.gallery = gallery;
        return this;
    }

    public SwitchStateParams setGalleryBackupFile(Integer galleryBackupFile) {
        this.galleryBackupFile = galleryBackupFile;
        return this;
    }

    public SwitchStateParams setGalleryGprs(Integer galleryGprs) {
        this.galleryGprs = galleryGprs;
        return this;
    }

    public SwitchStateParams setGalleryShareAtlas(Integer galleryShareAtlas) {
        this.galleryShareAtlas = galleryShareAtlas;
        return this;
    }

    public SwitchStateParams setGallerySlimming(Integer gallerySlimming) {
        this.gallerySlimming = gallerySlimming;
        return this;
    }

    public SwitchStateParams setHealth(Integer health) {
        this.health = health;
        return this;
    }

    public SwitchStateParams setId(Integer id) {
        this.id = id;
        return this;
    }

    public SwitchStateParams setNote(Integer note) {
        this.note = note;
        return this;
    }

    public SwitchStateParams setRecord(Integer record) {
        this.record = record;
        return this;
    }

    public SwitchStateParams setTimingBackup(Integer timingBackup) {
        this.timingBackup = timingBackup;
        return this;
    }

    public SwitchStateParams setVersion(Long version) {
        this.version = version;
        return this;
    }

    public SwitchStateParams setWifi(Integer wifi) {
        this.wifi = wifi;
        return this;
    }

    /**
     * Copies every field except id, so the target keeps its own row id; null values are copied as
     * null. srcPara must not be null.
     */
    public void copyFrom(SwitchStateParams srcPara) {
        this.version = srcPara.version;
        this.dirty = srcPara.dirty;
        this.timingBackup = srcPara.timingBackup;
        this.contact = srcPara.contact;
        this.calendar = srcPara.calendar;
        this.bookmark = srcPara.bookmark;
        this.note = srcPara.note;
        this.gallery = srcPara.gallery;
        this.galleryBackupFile = srcPara.galleryBackupFile;
        this.gallerySlimming = srcPara.gallerySlimming;
        this.galleryGprs = srcPara.galleryGprs;
        this.galleryShareAtlas = srcPara.galleryShareAtlas;
        this.findPhone = srcPara.findPhone;
        this.wifi = srcPara.wifi;
        this.health = srcPara.health;
        this.record = srcPara.record;
    }

    // Returns 1 when any of the sync switches is on, otherwise 0.
    public Integer isAnyEnabled() {
        // Only contact, calendar, note, bookmark, gallery, wifi, health and record are checked,
        // and null or a value of 0 or below counts as off. Timing backup, find phone, dirty and
        // the gallery sub-switches are ignored. Example: with contact 0, calendar null and wifi 2,
        // the result is 1 from the wifi check.
        if (getContact() != null && getContact().intValue() > 0) {
            return Integer.valueOf(1);
        }
        if (getCalendar() != null && getCalendar().intValue() > 0) {
            return Integer.valueOf(1);
        }
        if (getNote() != null && getNote().intValue() > 0) {
            return Integer.valueOf(1);
        }
        if (getBookmark() != null && getBookmark().intValue() > 0) {
            return Integer.valueOf(1);
        }
        if (getGallery() != null && getGallery().intValue() > 0) {
            return Integer.valueOf(1);
        }
        if (getWifi() != null && getWifi().intValue() > 0) {
            return Integer.valueOf(1);
        }
        if (getHealth() != null && getHealth().intValue() > 0) {
            return Integer.valueOf(1);
        }
        if (getRecord() != null && getRecord().intValue() > 0) {
            return Integer.valueOf(1);
        }
        // Reached when all eight checked fields are null or not positive, as in a freshly created
        // object.
        return Integer.valueOf(0);
    }

    @Override
    public String toString() {
        // Lists every field, and null values appear as "null".
        return "SwitchStateParams{id=" + this.id + ", version=" + this.version + ", dirty=" + this.dirty + ", timingBackup=" + this.timingBackup + ", contact=" + this.contact + ", calendar=" + this.calendar + ", bookmark=" + this.bookmark + ", note=" + this.note + ", gallery=" + this.gallery + ", galleryBackupFile=" + this.galleryBackupFile + ", gallerySlimming=" + this.gallerySlimming + ", galleryGprs=" + this.galleryGprs + ", galleryShareatlas=" + this.galleryShareAtlas + ", findPhone=" + this.findPhone + ", wifi=" + this.wifi + ", health=" + this.health + ", record=" + this.record + '}';
    }
}
