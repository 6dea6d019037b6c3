/*
 * Runs a device recovery across all configured sync modules and shows its progress as a percentage
 * ring. startSync hands the work to a background RecoveryRunnable. startRecoveryModules starts
 * recovery of the given modules through the sync helper, and requestRecoveryDeviceInfo asks the
 * server about the device and reports whether the reply was a success. At progress 100 the done
 * ring and a confirm button appear, and each onSyncCompleted posts message 32 to show the error
 * panel. finish returns the helper's verdict under process_finish.
 */
package com.coloros.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.ProtocolResponse;
import com.coloros.cloud.protocol.ResponseBean;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import okhttp3.Response;
import okhttp3.ResponseBody;
import text.LogHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class DeviceRecoveryProcessActivity extends BaseProcessActivity {
    public static final String TAG = "DeviceRecoveryProcessActivity";
    private TextView progressText;
    private ImageView progressImage;
    private View errorPanel;
    private Button confirmButton;

    @Override
    public void updateProgress(int progress) {
        String str = getString(R.string.contact_merge_process, progress);
        progressText.setText(str + "%");
        if (100 == progress) {
            progressImage.setBackgroundResource(R.drawable.progress_ring_done);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
            alphaAnimation.setDuration(2000L);
            progressImage.startAnimation(alphaAnimation);
            confirmButton.setVisibility(View.VISIBLE);
            // The confirm button only becomes visible and clickable once progress reaches exactly
            // 100.
            confirmButton.setOnClickListener(new DeviceRecoveryFinishClickListener(this));
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("process_finish", getRecoveryResult());
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    public boolean getRecoveryResult() {
        // Completion is judged through a RecoveryFinishedChecker bound to this activity.
        return syncHelper.isTaskFinished(new RecoveryFinishedChecker(this));
    }

    @Override
    public boolean isFinished() {
        Map<String, Integer> progressMap =
                syncHelper.collectMatchingProcesses(getModuleNames(), getModuleCount());
        boolean processFinished = true;
        int progressToFinished = 0;
        // Stops at the first module process not at 100, so progressToFinished only counts those at
        // 100 seen before it.
        for (Map.Entry<String, Integer> entry : progressMap.entrySet()) {
            if (100 != entry.getValue()) {
                processFinished = false;
                break;
            } else {
                progressToFinished ++;
            }
        }
        // Every process must be at 100, and either none were found or exactly one per sync module.
        // With 5 modules, five at 100 gives true and four at 100 gives false.
        boolean finished = processFinished && (0 == progressToFinished
                || getDataCount() == progressToFinished);
        return finished;
    }

    @Override
    public String[] getModuleNames() {
        return SyncConfigManager.getSyncModules();
    }

    @Override
    public int getModuleCount() {
        return 174;
    }

    @Override
    public int getDataCount() {
        // Matches getModuleNames, so a full finish means one process for each configured module.
        return SyncConfigManager.getSyncModules().length;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_recovery_process);
        progressText = (TextView) findViewById(R.id.process_per);
        progressImage = (ImageView) findViewById(R.id.progress_ring);
        errorPanel = findViewById(R.id.error_panel);
        progressImage.setBackgroundResource(R.drawable.device_recovery_progress_ring);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setVisibility(View.GONE);
    }

    @Override
    public void startSync() {
        ThreadUtils.runInBackground(new RecoveryRunnable(this));
    }

    protected void startRecoveryModules(int mode, String[] items) {
        LogUtil2.info(TAG, LogHelper.buildMessage("startManualRecovery modules")
                .append(Arrays.toString(items))
                .toString());
        // Without a sync helper no recovery starts, and only the log line is written.
        if (null != syncHelper) {
            syncHelper.startRecovery(mode, 131072, items);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 32 is handled here; every message first goes to the base class.
        if (msg.what == 32) {
            String errorMessage = (String) msg.obj;
            errorPanel.setVisibility(View.VISIBLE);
            TextView tv = (TextView) errorPanel.findViewById(R.id.error_message);
            tv.setText(errorMessage);
        }
    }

    @Override
    public void onSyncCompleted(String moduleName, int moduleCode, SyncResult result) {
        // No empty-result check here: every completion cancels progress messages and posts message
        // 32 with the error text for moduleCode.
        cancelProgressMessage();
        Message msg = new Message();
        msg.what = 32;
        msg.obj = result.getErrorMessage(moduleCode);
        handler.sendMessage(msg);
        LogHelper.logError("onerror:", result, BaseProcessActivity.TAG);
    }

    /**
     * Returns true only for an HTTP 200 reply whose body parses as a success. A null response,
     * another code, a failed parse or an unsuccessful reply gives false.
     */
    boolean requestRecoveryDeviceInfo(String deviceSn, String imeiList) {
        LogUtil2.debug(TAG, "requestRecoveryDeviceInfo. deviceSn = " + deviceSn);
        final Response resp = CloudUtils.requestRecoveryDeviceInfo(getApplicationContext(), deviceSn, imeiList, true);
        boolean success = false;
        if (resp != null) {
            int code = resp.code();
            LogHelper.logValue("requestRecoveryDeviceInfo() response code = ", code, TAG);
            if (code == 200) {
                // The check on imeiList picks the reply format: a plain ResponseBean parse when it
                // passes, an encrypted JSON reply through CommonResponse otherwise.
                if (RuntimeEnvironment.isSyncableModule(imeiList)) {
                    final ResponseBody body = resp.body();
                    if (body == null) {
                        return false;
                    }
                    ResponseBean bean = null;
                    try {
                        // body.string() reads the whole body. An IOException is printed and leaves
                        // success false, as does a null bean.
                        bean = (ResponseBean) ProtocolResponse.parse(body.string());
                        success = bean == null ? false : bean.isSuccess();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonResponse response = CommonResponse.fromEncryptJson(resp,
                            new DeviceRecoveryTypeToken(this).getType());
                    if (response != null) {
                        if (!response.isSuccessful()) {
                            LogUtil2.debug(TAG, LogHelper.buildMessage("requestRecoveryDeviceInfo() contentResult = ")
                                    .append(response.toString())
                                    .toString());
                        } else {
                            success = true;
                        }
                    }
                }
            }
            // Reached whatever the response code is, so the response is closed on all of those
            // paths before returning.
            CloudUtils.closeQuietly(resp);
        }
        return success;
    }

}
