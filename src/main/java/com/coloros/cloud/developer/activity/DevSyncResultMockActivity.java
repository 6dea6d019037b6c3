/*
 * Developer screen for choosing a mocked sync state and reading back sync results. onCreate checks
 * the radio button of the first DeveloperRuntime mock flag that is set, then attaches
 * DevStateCheckedListener, which rewrites the flags on later changes. onClick shows the current
 * sync result code or metadata status from GalleryProviderUtils. It can also start an album sync
 * by queuing a source request and then a backup.
 */
package com.coloros.cloud.developer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.web.BaseCommonActivity;

/**
 * Class was used to mock sync change.
 */
public class DevSyncResultMockActivity extends BaseCommonActivity implements View.OnClickListener {

    private TextView syncResultView;
    private TextView metadataResultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_sync_result_mock_layout);

        // Flags are tested in a fixed order and the first true one is checked. Since the listener
        // leaves at most one flag set, this restores the last choice. If no flag is set, no button
        // is checked.
        if (DeveloperRuntime.mockNoConnect) {
            ((RadioButton) findViewById(R.id.dev_state_no_connect)).setChecked(true);
        } else if (DeveloperRuntime.mockNetworkError) {
            ((RadioButton) findViewById(R.id.dev_state_network_error)).setChecked(true);
        } else if (DeveloperRuntime.mockCloudSpaceInsufficient) {
            ((RadioButton) findViewById(R.id.dev_state_cloud_space_insufficient)).setChecked(true);
        } else if (DeveloperRuntime.mockPermissionDenied) {
            ((RadioButton) findViewById(R.id.dev_state_permission_denied)).setChecked(true);
        } else if (DeveloperRuntime.mockPowerSaveMode) {
            ((RadioButton) findViewById(R.id.dev_state_power_save_mode)).setChecked(true);
        } else if (DeveloperRuntime.mockLowBattery) {
            ((RadioButton) findViewById(R.id.dev_state_low_battery)).setChecked(true);
        } else if (DeveloperRuntime.mockLocalSpaceInsufficient) {
            ((RadioButton) findViewById(R.id.dev_state_local_space_insufficient)).setChecked(true);
        } else if (DeveloperRuntime.mockLocalTrafficLimit) {
            ((RadioButton) findViewById(R.id.dev_state_local_traffic_limit)).setChecked(true);
        } else if (DeveloperRuntime.mockAuthExpire) {
            ((RadioButton) findViewById(R.id.dev_state_auth_expire)).setChecked(true);
        } else if (DeveloperRuntime.mockHighTemperature) {
            ((RadioButton) findViewById(R.id.dev_state_high_temperature)).setChecked(true);
        } else if (DeveloperRuntime.mockBatteryConsumeTooMuch) {
            ((RadioButton) findViewById(R.id.dev_state_battery_consumer_too_much)).setChecked(true);
        } else if (DeveloperRuntime.mockBatteryLowCharging) {
            ((RadioButton) findViewById(R.id.dev_state_battery_low_charging)).setChecked(true);
        } else if (DeveloperRuntime.mockServerError) {
            ((RadioButton) findViewById(R.id.dev_state_server_error)).setChecked(true);
        }

        syncResultView = findViewById(R.id.dev_get_sync_result_id);
        metadataResultView = findViewById(R.id.dev_get_metadata_result_id);

        // The listener is attached after the restore above, so checking the saved button does not
        // clear the flags, reset the result code or show a toast.
        RadioGroup radioGroup = findViewById(R.id.dev_state_id);
        radioGroup.setOnCheckedChangeListener(new DevStateCheckedListener(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dev_get_metadata_result_id) {
            // Reads the metadata status with 0 as the second argument; each click refreshes the
            // text.
            metadataResultView.setText("获取当前元数据同步结果状态   " + GalleryProviderUtils.getMetaStatus(CloudApplication.appContext, 0));
        } else if (id == R.id.dev_get_sync_result_id) {
            syncResultView.setText("获取当前同步结果状态   " + GalleryProviderUtils
                    .getSyncResultCode(CloudApplication.appContext));
        } else if (id == R.id.dev_start_sync_id) {
            // A recovery request from the auto source is queued before the album backup is started.
            AppComponentImpl.getInstance().getSyncManager().requestSyncForSource("album",
                    65536);
            // doBackup runs only after requestSyncForSource returns.
            AppComponentImpl.getInstance().getSyncManager().doBackup("album");
        }
    }
}
