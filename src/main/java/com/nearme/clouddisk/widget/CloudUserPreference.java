/*
 * setUserInfo stores the user and sets title and summary at once; notifyChanged then makes the
 * list rebind the row. The next onBindViewHolder reads the stored info again to load the photo
 * into the icon view.
 */
package com.nearme.clouddisk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import com.bumptech.glide.Glide;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

/**
 * The signed-in user at the top of the cloud disk settings: name as title, account as summary and
 * the photo in the icon view.
 */
public class CloudUserPreference extends NearPreference {

    /**
     * Photo URL, user name and account name as the server returned them; each may be null.
     */
    public static class UserInfo {
        private final String mPhotoUrl;
        private final String mUserName;
        private final String mAccountName;

        public UserInfo(String photoUrl, String userName, String accountName) {
            mPhotoUrl = photoUrl;
            mUserName = userName;
            mAccountName = accountName;
        }

        public String getPhotoUrl() {
            return mPhotoUrl;
        }

        public String getUserName() {
            return mUserName;
        }

        public String getAccountName() {
            return mAccountName;
        }
    }

    private UserInfo mUserInfo;

    public CloudUserPreference(Context context) {
        super(context);
    }

    public CloudUserPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        // A null info leaves title and summary as they were but still replaces the stored info, so
        // the next bind loads no photo.
        if (userInfo != null) {
            // An empty or null user name falls back to the account name: with name "" and account
            // "a" both title and summary read "a".
            setTitle(TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getAccountName() : userInfo.getUserName());
            setSummary(userInfo.getAccountName());
        }
        // The rebind that follows runs onBindViewHolder, where the photo of the new info is
        // loaded.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View icon = holder.findViewById(android.R.id.icon);
        // Without a photo URL or an ImageView, the icon is left as the superclass bound it.
        if (icon instanceof ImageView && mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getPhotoUrl())) {
            icon.setVisibility(View.VISIBLE);
            // Glide loads the image off the main thread and sets it into the view when it arrives.
            Glide.with(getContext()).load(mUserInfo.getPhotoUrl()).into((ImageView) icon);
        }
    }
}
