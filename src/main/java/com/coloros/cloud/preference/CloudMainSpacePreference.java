/*
 * Preference row that shows cloud storage usage through a CloudSpaceComboView. Setters store usage
 * values, module entities, the family share package and chart images in fields and call
 * notifyChanged so the row rebinds, and onBindViewHolder then pushes every stored value into the
 * view. The preference also registers itself as the view's RefreshListener, so data the view loads
 * comes back through onSpaceLoaded into the same setters and triggers another bind.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.graphics.NinePatch;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.widget.chart.CloudSpaceComboView;
import com.coloros.cloud.widget.chart.ModuleEntity;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

import java.util.ArrayList;

public class CloudMainSpacePreference extends NearPreference implements CloudSpaceComboView.RefreshListener {

    private String spaceInfo;

    private boolean spaceInsufficient;

    private long totalSize;

    private int maxModuleSize;

    private ArrayList<ModuleEntity> moduleEntities;

    /**
     * Module index handed to updateEntities; it stays -1 until setModuleEntityList supplies a
     * value.
     */
    private int moduleIndex = -1;

    private SpaceDetailResponse.SpacePackageEntity familySharePackage;

    /**
     * Third argument to updateEntities: true for binds before any module list arrives, and false
     * from the first setModuleEntityList call onward.
     */
    private boolean animateOnBind = true;

    /**
     * Chart images are optional; each one is pushed to the view only when it is non-null, so a
     * null field leaves the view's own image in place.
     */
    private NinePatch unusedSpaceChart;

    private NinePatch spaceChartBackground;

    private NinePatch spaceInsufficientBkg;

    public CloudMainSpacePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.my_space_preference_layout);
    }

    public void setFamilySharePackage(SpaceDetailResponse.SpacePackageEntity pkg) {
        familySharePackage = pkg;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CloudSpaceComboView rootView = (CloudSpaceComboView) holder.itemView.findViewById(R.id.combo_space_view);
        if (null != rootView) {
            rootView.setmRefreshListener(this);
            rootView.setSpaceInfo(spaceInfo);
            rootView.setmFamilySharePackage(familySharePackage);
            rootView.setSpaceInsufficient(spaceInsufficient);
            // Zero means the value is not yet known, so it is not pushed and the view keeps
            // whatever it had. setButton below still receives totalSize, including 0.
            if (maxModuleSize != 0) {
                rootView.setMaxModuleSize(maxModuleSize);
            }
            if (totalSize != 0) {
                rootView.setTotalSize(totalSize);
            }
            rootView.setButton(totalSize);
            if (null != unusedSpaceChart) {
                rootView.setUnusedSpaceChart(unusedSpaceChart);
            }
            if (null != spaceChartBackground) {
                rootView.setSpaceChartBackground(spaceChartBackground);
            }
            if (null != spaceInsufficientBkg) {
                rootView.setSpaceInsufficientBkg(spaceInsufficientBkg);
            }
            // Called on every bind; before setModuleEntityList runs, it receives a null list and
            // index -1.
            rootView.updateEntities(moduleEntities, moduleIndex, animateOnBind);
        }
    }

    /**
     * The moduleSize argument is stored in moduleIndex and forwarded unchanged. Animation on bind
     * is turned off from this call onward.
     */
    public void setModuleEntityList(ArrayList<ModuleEntity> entities, int moduleSize) {
        moduleEntities = entities;
        moduleIndex = moduleSize;
        animateOnBind = false;
        notifyChanged();
    }

    /**
     * 设置空间信息文本
     * @param spaceInfo 空间信息文本
     */
    public void setSpaceInfo(String spaceInfo) {
        this.spaceInfo = spaceInfo;
        notifyChanged();
    }

    /**
     * 设置空间是否不足状态
     * @param spaceInsufficient 空间是否不足状态
     */
    public void setSpaceInsufficient(boolean spaceInsufficient) {
        // Notifies only on a real change, so setting the same state again causes no rebind.
        if (this.spaceInsufficient != spaceInsufficient) {
            this.spaceInsufficient = spaceInsufficient;
            notifyChanged();
        }
    }

    /**
     * 设置空间总量，为 0 时忽略
     */
    public void setTotalSize(long totalSize) {
        if (totalSize != 0) {
            this.totalSize = totalSize;
            notifyChanged();
        }
    }

    /**
     * Callback from the combo view that applies the five values in order. Each setter that accepts
     * its value calls notifyChanged, so one call can request up to five rebinds, and a totalSize
     * of 0 keeps the previous total.
     */
    @Override
    public void onSpaceLoaded(long totalSize, String spaceInfo, boolean spaceInsufficient,
                              ArrayList<ModuleEntity> moduleEntities, int moduleSize, SpaceDetailResponse.SpacePackageEntity pkg) {
        setTotalSize(totalSize);
        setSpaceInfo(spaceInfo);
        setSpaceInsufficient(spaceInsufficient);
        setModuleEntityList(moduleEntities, moduleSize);
        setFamilySharePackage(pkg);
    }

    public CloudMainSpacePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.my_space_preference_layout);
    }
}
