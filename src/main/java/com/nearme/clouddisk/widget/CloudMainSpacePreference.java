/*
 * Preference that holds storage-chart settings and pushes them into the CloudSpaceComboView in its
 * layout on every bind. Each setter stores its value and calls notifyChanged when the value is
 * accepted, so the list rebinds and onBindViewHolder applies the current state again. Zero sizes
 * and null images are ignored by the setters and skipped at bind, leaving the view's own values in
 * place. Space info, the insufficient flag, the entity list, the HTTP code and the first-update
 * flag are passed on every bind, and clicks on the combo view go to the preference's click
 * listener.
 */
package com.nearme.clouddisk.widget;

import com.coloros.cloud.R;
import android.content.Context;
import android.graphics.NinePatch;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.heytap.nearx.uikit.widget.preference.NearPreference;
import com.coloros.cloud.widget.chart.CloudSpaceComboView;
import com.nearme.clouddisk.data.ModuleSpaceEntity;

import java.util.ArrayList;

public class CloudMainSpacePreference extends NearPreference {

    private boolean mIsSpaceInsufficient;

    /**
     * Stays -1 until setModuleEntityList supplies a code, and is passed to the view unchanged.
     */
    private int mHttpCode = -1;

    /**
     * True until the first setModuleEntityList call, letting the view tell a bind made before any
     * data arrived from later ones.
     */
    private boolean mIsFirstUpdate = true;

    private int mMaxModuleSize;

    private NinePatch mSpaceChartBkg;

    private ArrayList<ModuleSpaceEntity> mSpaceEntities;

    private String mSpaceInfo;

    private NinePatch mSpaceInsufficientBkg;

    private long mTotalSize;

    private NinePatch mUnusedSpaceChart;

    public CloudMainSpacePreference(Context context) {
        super(context);
        init();
    }

    public CloudMainSpacePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        // The layout needs a view with the id space_combo_view; without it, binding does nothing
        // beyond the superclass.
        setLayoutResource(R.layout.cloud_disk_main_space_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        CloudSpaceComboView cloudSpaceComboView = (CloudSpaceComboView) preferenceViewHolder.itemView.findViewById(R.id.space_combo_view);
        if (cloudSpaceComboView != null) {
            // The click listener is looked up at click time, so one set after binding still
            // receives chart clicks.
            cloudSpaceComboView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Preference.OnPreferenceClickListener listener = getOnPreferenceClickListener();
                    if ( listener != null ) {
                        listener.onPreferenceClick(CloudMainSpacePreference.this);
                    }
                }
            });

            cloudSpaceComboView.setSpaceInfo(mSpaceInfo);
            cloudSpaceComboView.setSpaceInsufficient(mIsSpaceInsufficient);

            // Zero counts as unset, so the view keeps its own value.
            if (mMaxModuleSize != 0) {
                cloudSpaceComboView.setMaxModuleSize(mMaxModuleSize);
            }

            if (mTotalSize != 0) {
                cloudSpaceComboView.setTotalSize(mTotalSize);
            }

            if (mUnusedSpaceChart != null) {
                cloudSpaceComboView.setUnusedSpaceChart(mUnusedSpaceChart);
            }

            if (mSpaceChartBkg != null) {
                cloudSpaceComboView.setSpaceChartBackground(mSpaceChartBkg);
            }

            if (mSpaceInsufficientBkg != null) {
                cloudSpaceComboView.setSpaceInsufficientBkg(mSpaceInsufficientBkg);
            }

            // Called after the sizes and images have been applied to the view.
            cloudSpaceComboView.setModuleEntityList(mSpaceEntities, mHttpCode, mIsFirstUpdate);
        }
    }

    public void setMaxModuleSize(int size) {
        if (size != 0) {
            mMaxModuleSize = size;
            notifyChanged();
        }
    }

    /**
     * Accepts a null list, always notifies, and permanently clears the first-update flag.
     */
    public void setModuleEntityList(ArrayList<ModuleSpaceEntity> arrayList, int httpCode) {
        mSpaceEntities = arrayList;
        mHttpCode = httpCode;
        mIsFirstUpdate = false;
        notifyChanged();
    }

    public void setSpaceChartBkg(NinePatch spaceChart) {
        if (spaceChart != null) {
            mSpaceChartBkg = spaceChart;
            notifyChanged();
        }
    }

    public void setSpaceInfo(String info) {
        mSpaceInfo = info;
        notifyChanged();
    }

    /**
     * Notifies only when the flag actually changes.
     */
    public void setSpaceInsufficient(boolean isInsufficient) {
        if (mIsSpaceInsufficient != isInsufficient) {
            mIsSpaceInsufficient = isInsufficient;
            notifyChanged();
        }
    }

    public void setSpaceInsufficientBkg(NinePatch spaceBkg) {
        if (spaceBkg != null) {
            mSpaceInsufficientBkg = spaceBkg;
            notifyChanged();
        }
    }

    /**
     * Zero is ignored, so the total can never be reset to zero; negative values are accepted.
     */
    public void setTotalSize(long totalSize) {
        if (totalSize != 0) {
            mTotalSize = totalSize;
            notifyChanged();
        }
    }

    /**
     * Null is ignored, so once set the image can only be replaced, not cleared.
     */
    public void setUnusedSpaceChart(NinePatch ninePatch) {
        if (ninePatch != null) {
            mUnusedSpaceChart = ninePatch;
            notifyChanged();
        }
    }
}
