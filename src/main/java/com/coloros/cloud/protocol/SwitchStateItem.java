/*
 * Pairs a module name with a switch state. When the state is null, getState substitutes a default
 * of OPEN_WLAN_STATE for album, record and note, and OPEN_UNLIMITED_state for every other name.
 * isUsable builds on getState: it accepts only states 0 to 2, and accepts 2 only for those same
 * three modules.
 */
package com.coloros.cloud.protocol;

public class SwitchStateItem {
    private String name;
    private Integer state;

    public interface ModuleName {
        String BOOKMARK = "bookmark";
        String ALBUM = "album";
        String PRIVATESAFE = "privatesafe";
        String HEALTH = "health";
        String NOTE = "note";
        String RECORD = "record";
        String CODEBOOK = "codebook";
        String CALENDAR = "calendar";
        String FIND_PHONE = "find_phone";  //find phone
        String WIFI = "wifi";
        String CONTACT = "contact";
        String ALBUM_SLIMMING = "album_slimming";
        String ALBUM_SHARE = "album_share";
        String TIMING_BACKUP_ENABLED = "timing_backup_enabled";
        String ALBUM_UNSYNC_BIG_FILE = "album_unsync_big_file";

    }

    public interface SwitchState {
        /**
         * Null means unset; getState never returns it and uses the per-module default instead.
         */
        Integer DEFAULT_STATE = null;
        Integer INVALID_STATE = -3;
        Integer ERROR_STATE = -2;
        Integer UNINSTALL_STATE = -1;
        Integer CLOSE_STATE = 0;
        Integer OPEN_UNLIMITED_state = 1;//open wlan or mobile
        Integer OPEN_WLAN_STATE = 2;//only open wlan
    }

    public String getName() {
        return name;
    }

    public Integer getState() {
        if (state == null) {
            // A switch on a String calls name.hashCode, so a null name with a null state throws
            // NullPointerException.
            switch (name) {
                case ModuleName.ALBUM:
                case ModuleName.RECORD:
                case ModuleName.NOTE:
                    return SwitchState.OPEN_WLAN_STATE;
                default:
                    return SwitchState.OPEN_UNLIMITED_state;
            }
        }
        return state;
    }

    /**
     * @return return true when switch state belongs to usable state
     */
    public boolean isUsable() {
        // The Integer values unbox for comparison; for example -1 (uninstall) or 3 gives false,
        // while 0 (closed) still passes this check.
        if (getState() < SwitchState.CLOSE_STATE || getState() > SwitchState.OPEN_WLAN_STATE) {
            return false;
        }
        // For example, state 2 with "wifi" gives false and with "album" gives true; a null state
        // with "note" defaults to 2 and gives true, and with "wifi" defaults to 1 and also gives
        // true.
        if (getState().intValue() == SwitchState.OPEN_WLAN_STATE) {
            switch (name) {
                case ModuleName.ALBUM:
                case ModuleName.RECORD:
                case ModuleName.NOTE:
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Prints the raw field, so an unset state shows as null rather than its default.
        return "SwitchStateItem{" +
                "name='" + name + '\'' +
                ", state=" + state +
                '}';
    }
}
