/*
 * Maps a member's raw status string to its localized label from string resources, for display in
 * the member list.
 */
package com.coloros.cloud.sharedalbum.member;

import android.content.Context;

import com.coloros.cloud.R;

/**
 * String status -> Local friend string
 */
public final class StatusText {

    private static final String LOG_TAG = StatusText.class.getSimpleName();

    /**
     * Matching is exact and case-sensitive, and any other value returns an empty string, so
     * "joined" yields the cloud_member_joined text while "Joined" yields "". A null status throws
     * NullPointerException, as any switch on a null String does. Each label is read through the
     * given context, so it follows that context's locale.
     */
    public static final String getStatusText(Context context, String status) {
        String statusText = "";
        switch (status) {
            case "creator":
                statusText = context.getString(R.string.cloud_member_creator);
                break;
            case "joined":
                statusText = context.getString(R.string.cloud_member_joined);
                break;
            case "invited":
                statusText = context.getString(R.string.cloud_member_invited);
                break;
            case "invalid account":
                statusText = context.getString(R.string.cloud_member_invalid_account);
                break;
            case "invited failure":
                statusText = context.getString(R.string.cloud_member_invited_failure);
                break;
            case "quit":
                statusText = context.getString(R.string.cloud_member_quit);
                break;
            case "refuse":
                statusText = context.getString(R.string.cloud_member_refuse);
                break;
            case "cancel invited":
                statusText = context.getString(R.string.cloud_member_cancel_invited);
                break;
            default:
                break;
        }
        return statusText;
    }
}
