package com.coloros.cloud.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.heytap.nearx.uikit.widget.preference.NearSwitchPreference;

/**
 * The switch row of the cloud settings pages (module sync, mobile data, backup and developer switches).
 */
public class CloudSwitchPreference extends NearSwitchPreference {

    public CloudSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CloudSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudSwitchPreference(Context context) {
        super(context);
    }
}
