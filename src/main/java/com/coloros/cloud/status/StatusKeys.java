/*
 * Names groups of status keys as fixed string arrays. allKeys lists eight status keys, and
 * mainKeys repeats its first three, for login, space and sync switch. switchKeys holds the
 * cloud-switch and backup flags, and cloudSwitchKeys holds only the cloud-switch flag.
 */
package com.coloros.cloud.status;

public interface StatusKeys {
    String[] allKeys = {
            "key_login_state",
            "key_space_state",
            "key_sync_switch_state",
            "key_sync_result_code",
            "key_gallery_backup_file",
            "key_big_file_threshold",
            "key_gallery_slimming",
            "key_gallery_share_album"
    };
    String[] mainKeys = {
            "key_login_state",
            "key_space_state",
            "key_sync_switch_state"
    };
    String[] switchKeys = {
            "cloud_switch_enabled",
            "backup_enabled"
    };
    String[] cloudSwitchKeys = {
            "cloud_switch_enabled"
    };
}
