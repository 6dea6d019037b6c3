/*
 * Shows one backed-up device in a card-coloured row: its model, latest backup date, data size and
 * an optional update label. setDeviceInfo stores the device and the flag, then calls notifyChanged
 * so the list binds the row again. onBindViewHolder then copies the stored values into the
 * layout's text views. Until a device is set, a bind only applies the update label and the
 * background.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.heytap.nearx.uikit.widget.preference.NearPreference;
import com.nearme.clouddisk.util.ColorUnitConversionUtils;

public class CloudBackupDetailPreference extends NearPreference {

    /**
     * Device shown by the row; while null, the header, date and size views keep whatever text they
     * already had.
     */
    private GetUserDeviceResponse.DeviceEntity deviceEntity;
    /**
     * When true the update label is shown, otherwise it is removed from the layout.
     */
    private boolean showUpdateTag;

    public CloudBackupDetailPreference(Context context) {
        super(context);
        // Every constructor sets this layout because onBindViewHolder looks up ids that only make
        // sense inside it.
        setLayoutResource(R.layout.near_preference_backup_detail);
    }

    public CloudBackupDetailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.near_preference_backup_detail);
    }

    public CloudBackupDetailPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.near_preference_backup_detail);
    }

    public void setDeviceInfo(GetUserDeviceResponse.DeviceEntity deviceEntity, boolean showUpdateTag) {
        this.deviceEntity = deviceEntity;
        this.showUpdateTag = showUpdateTag;
        // notifyChanged asks the list to bind the row again; without it the new device would only
        // appear on the next natural bind.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Each lookup can return null if the layout lacks that id, so every view below is
        // null-checked before use.
        TextView headview = (TextView) holder.itemView.findViewById(R.id.device_header);
        TextView dateView = (TextView) holder.itemView.findViewById(R.id.device_backup_date);
        TextView sizeView = (TextView) holder.itemView.findViewById(R.id.device_data_size);
        TextView update = (TextView) holder.itemView.findViewById(R.id.device_info_update);
        if (deviceEntity != null) {
            if (headview != null) {
                headview.setText(deviceEntity.getDeviceModel());
            }
            if (dateView != null) {
                dateView.setText(getContext().getString(R.string.detail_backup_date,
                        com.android.ex.chips.util.CloudUtils.formatDateTime(deviceEntity.getLatestBackupDate())));
            }
            long backupSize = deviceEntity.getDataSize();
            // A size of zero or less skips sizeView entirely, so a reused row keeps its earlier
            // size text.
            if (backupSize > 0) {
                if (sizeView != null) {
                    ColorUnitConversionUtils unitConversionUtils = new ColorUnitConversionUtils(getContext());
                    sizeView.setText(getContext().getString(R.string.detail_backup_size,
                            unitConversionUtils.getUnitValue(backupSize)));
                }
            }
        }

        if (update != null) {
            if (showUpdateTag) {
                update.setVisibility(View.VISIBLE);
                update.setText(R.string.update);
            } else {
                // GONE rather than INVISIBLE, so the label takes no space when hidden.
                update.setVisibility(View.GONE);
            }
        }

        // The card background is set again on each bind, overriding whatever the base class bind
        // applied.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.nx_color_background_card));
    }
}
