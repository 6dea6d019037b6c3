/*
 * Radio-group listener for the sync mock screen that keeps at most one DeveloperRuntime mock flag
 * set. On each change it first clears all thirteen flags and resets the stored sync result code to
 * 0. It then sets the flag that matches the checked id and shows a short toast with that option's
 * key. The reset option and any unknown id set no flag, which leaves every mock off.
 * DevSyncResultMockActivity reads the same flags to restore the selection.
 */
package com.coloros.cloud.developer.activity;

import android.widget.RadioGroup;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.util.CloudUtils2;

/**
 * Holds no state: the activity passed to the constructor is not kept, and all state lives in
 * DeveloperRuntime's static fields.
 */
class DevStateCheckedListener implements RadioGroup.OnCheckedChangeListener {
    DevStateCheckedListener(DevSyncResultMockActivity activity) {
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Clearing every flag first is what makes the choice exclusive. For example, checking
        // network error after no connect leaves mockNoConnect false and only mockNetworkError
        // true. A flag left out of this list would stay on after another option is picked.
        DeveloperRuntime.mockNoConnect = false;
        DeveloperRuntime.mockNetworkError = false;
        DeveloperRuntime.mockCloudSpaceInsufficient = false;
        DeveloperRuntime.mockAuthExpire = false;
        DeveloperRuntime.mockPermissionDenied = false;
        DeveloperRuntime.mockPowerSaveMode = false;
        DeveloperRuntime.mockLowBattery = false;
        DeveloperRuntime.mockLocalSpaceInsufficient = false;
        DeveloperRuntime.mockLocalTrafficLimit = false;
        DeveloperRuntime.mockHighTemperature = false;
        DeveloperRuntime.mockBatteryConsumeTooMuch = false;
        DeveloperRuntime.mockBatteryLowCharging = false;
        DeveloperRuntime.mockServerError = false;

        // The sync result code goes back to 0 on every change, before the new mock is applied.
        GalleryProviderUtils.setSyncResultCode(CloudApplication.appContext, 0);

        switch (id) {
            case R.id.dev_state_no_connect:  // 未连接
                // The toast shows the key string itself, as passed.
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_no_connect");
                DeveloperRuntime.mockNoConnect = true;
                break;
            case R.id.dev_state_network_error:  // 网络错误
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_network_error");
                DeveloperRuntime.mockNetworkError = true;
                break;
            case R.id.dev_state_cloud_space_insufficient:  // 云空间不足
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_cloud_space_insufficient");
                DeveloperRuntime.mockCloudSpaceInsufficient = true;
                break;
            // No flag is set, so after the clearing above every mock is off.
            case R.id.dev_state_reset:    // 某些状态复位
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_reset");
                break;
            case R.id.dev_state_permission_denied:   // 提权失败
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_permission_denied");
                DeveloperRuntime.mockPermissionDenied = true;
                break;
            case R.id.dev_state_power_save_mode:  // 省电模式
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_power_save_mode");
                DeveloperRuntime.mockPowerSaveMode = true;
                break;
            case R.id.dev_state_low_battery: // 电量低
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_low_battery");
                DeveloperRuntime.mockLowBattery = true;
                break;
            case R.id.dev_state_local_space_insufficient:  // 本地空间不足
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_local_space_insufficient");
                DeveloperRuntime.mockLocalSpaceInsufficient = true;
                break;
            case R.id.dev_state_local_traffic_limit:   // 流量受限
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_local_traffic_limit");
                DeveloperRuntime.mockLocalTrafficLimit = true;
                break;
            case R.id.dev_state_auth_expire:    // Token过期
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_auth_expire");
                DeveloperRuntime.mockAuthExpire = true;
                break;
            case R.id.dev_state_high_temperature:   // 机身温度过高
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_high_temperature");
                DeveloperRuntime.mockHighTemperature = true;
                break;
            case R.id.dev_state_battery_consumer_too_much:    // 机身耗电过多
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_battery_consume_too_much");
                DeveloperRuntime.mockBatteryConsumeTooMuch = true;
                break;
            case R.id.dev_state_battery_low_charging:   // 电量不足无法充电
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_battery_low_charging");
                DeveloperRuntime.mockBatteryLowCharging = true;
                break;
            case R.id.dev_state_server_error:   // 服务器通用错误
                CloudUtils2.showShortToast(CloudApplication.appContext, "key_dev_state_server_error");
                DeveloperRuntime.mockServerError = true;
                break;
            // An unknown id leaves the state as the reset case does.
            default:
        }
    }
}
