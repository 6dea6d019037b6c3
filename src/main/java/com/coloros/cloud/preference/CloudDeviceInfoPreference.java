/*
 * Shows one device of the account: whether it is this phone, its model, the space it uses, its
 * latest backup time and an update label. setDeviceEntity stores the device and triggers a rebind,
 * and getDeviceEntity returns it. onBindViewHolder does nothing until a device is set. A bind also
 * records, through CoverPrefUtils, when the shown device is not this phone.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.heytap.nearx.uikit.widget.preference.NearPreference;
import com.nearme.clouddisk.util.ColorUnitConversionUtils;

import java.util.Locale;

/**
 * Device info preference.
 */
public class CloudDeviceInfoPreference extends NearPreference {

    private GetUserDeviceResponse.DeviceEntity deviceEntity;

    public CloudDeviceInfoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.cloud_pref_activated_device);
    }

    public CloudDeviceInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.cloud_pref_activated_device);
    }

    public CloudDeviceInfoPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.cloud_pref_activated_device);
    }

    public void setDeviceEntity(GetUserDeviceResponse.DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
        notifyChanged();
    }

    public GetUserDeviceResponse.DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // With no device, every view keeps its layout defaults.
        if (deviceEntity == null) {
            return;
        }

        TextView currentDevice = (TextView) holder.itemView.findViewById(R.id.current_device);
        String imei = CloudDeviceInfo.getEncryptedImei(getContext());
        // A device counts as this phone only when the encrypted IMEI is non-empty and equals the
        // device serial; an empty IMEI never matches.
        if (!TextUtils.isEmpty(imei) && imei.equals(deviceEntity.getDeviceSn())) {
            // current_device is used without a null check, so the layout must contain it.
            currentDevice.setVisibility(View.VISIBLE);
            currentDevice.setText(getContext().getString(R.string.current_device_provider));
        } else {
            // Runs on every bind of a device that is not this phone, not only once.
            CoverPrefUtils.setHaveNonNativeRecord(getContext());
            currentDevice.setVisibility(View.GONE);
        }

        String deviceModel = deviceEntity.getDeviceModel();
        // An empty model leaves the name view's existing text.
        if (!TextUtils.isEmpty(deviceModel)) {
            TextView deviceModelTextView = (TextView) holder.itemView.findViewById(R.id.device_name);
            if (null != deviceModelTextView) {
                deviceModelTextView.setText(deviceModel);
            }
        }

        long dataSize = deviceEntity.getDataSize();
        // A size of zero or less leaves the size text untouched.
        if (dataSize > 0) {
            ColorUnitConversionUtils unitConversionUtils = new ColorUnitConversionUtils(getContext());
            TextView dataSizeTv = (TextView) holder.itemView.findViewById(R.id.data_size_text);
            // The converted size is put into the backup_space_used pattern with an English locale,
            // so the format itself does not depend on the device locale.
            String dataSizeTxt = String.format(Locale.ENGLISH, getContext().getString(R.string.backup_space_used),
                unitConversionUtils.getUnitValue(dataSize));
            if (null != dataSizeTv) {
                dataSizeTv.setText(dataSizeTxt);
            }
        }

        long latestBackupDate = deviceEntity.getLatestBackupDate();
        // A date of zero or less is treated as no backup and leaves the date text as it was.
        if (latestBackupDate > 0) {
            TextView backupDateTv = (TextView) holder.itemView.findViewById(R.id.backup_date_text);
            String backupTxt = com.android.ex.chips.util.CloudUtils.formatDateTime(latestBackupDate);
            if (null != backupDateTv) {
                backupDateTv.setText(backupTxt);
            }
        }

        // Also used without a null check; the label is shown only when the device reports a latest
        // update.
        TextView update = (TextView) holder.itemView.findViewById(R.id.device_info_update);
        if (deviceEntity.getLatestUpdate()) {
            update.setVisibility(View.VISIBLE);
            update.setText(getContext().getString(R.string.update));
        } else {
            update.setVisibility(View.GONE);
        }
    }
}
