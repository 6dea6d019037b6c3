/*
 * Shows the progress of a manual contact sync, started with code 171, as a percentage ring.
 * Progress comes in through updateProgress, and at 100 the ring switches to its done image, a
 * confirm button appears and a count task starts in the background. isFinished asks the sync
 * helper for the matching contact processes and counts how many stand at 100. Handler messages 16
 * and 32 fill in a count text and an error panel. finish returns the helper's completion verdict
 * in the result intent under process_finish.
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

import com.coloros.cloud.R;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.scheduler.Finishable;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

import java.util.Map;

public class ContactMergeProcessActivity extends BaseProcessActivity {

    private TextView progressText;
    private ImageView progressImage;
    private TextView countText;
    private TextView doneHintText;
    private View errorPanel;
    private Button confirmButton;

    @Override
    public void updateProgress(int progress) {
        String str = getString(R.string.contact_merge_process, progress);
        progressText.setText(str + "%");
        // Only exactly 100 switches the screen to its done state; lower values just update the
        // percentage text.
        if (100 == progress) {
            progressImage.setBackgroundResource(R.drawable.progress_ring_done);
            // Fades the done image in from 30% to full opacity over two seconds.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
            alphaAnimation.setDuration(2000L);
            progressImage.startAnimation(alphaAnimation);
            doneHintText.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new FinishClickListener(this));
            // The count task starts off the main thread once progress reaches 100.
            ThreadUtils.runInBackground(new ContactNumTask(this));
        }
    }

    @Override
    public boolean isFinished() {
        Map<String, Integer> progressMap = syncHelper.collectMatchingProcesses(getModuleNames(), getModuleCount());
        boolean processFinished = true;
        int progressToFinished = 0;
        // Stops at the first process not at 100, so progressToFinished only counts the processes
        // at 100 seen before that point.
        for (Map.Entry<String, Integer> entry : progressMap.entrySet()) {
            if (100 != entry.getValue()) {
                processFinished = false;
                break;
            } else {
                progressToFinished ++;
            }
        }
        // Every process must be at 100, and either none were found or exactly getDataCount (2)
        // were. An empty map gives true, two at 100 gives true, and one at 100 gives false.
        boolean finished = processFinished && (0 == progressToFinished || getDataCount() == progressToFinished);
        return finished;
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // The sync helper judges completion with this activity as the Finishable, and the caller
        // reads the verdict from process_finish.
        data.putExtra("process_finish", syncHelper.isTaskFinished((Finishable) this));
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    @Override
    public String[] getModuleNames() {
        return new String[] {"contact"};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_merge_process);
        progressText = (TextView) findViewById(R.id.process_per);
        progressImage = (ImageView) findViewById(R.id.progress_ring);
        countText = (TextView) findViewById(R.id.tv_contact_num);
        doneHintText = (TextView) findViewById(R.id.done_hint);
        errorPanel = findViewById(R.id.error_panel);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        progressImage.setBackgroundResource(R.drawable.contact_merge_progress_ring);
        confirmButton.setVisibility(View.GONE);
    }

    @Override
    public void startSync() {
        syncHelper.startManualContactSync(171);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Message 16 puts arg1 into the sync-finish count text.
            case 16:
                countText.setText(getString(R.string.sync_finish, msg.arg1));
                break;
            // Message 32 shows the error panel with the string carried in obj; onSyncCompleted is
            // what sends it.
            case 32:
                String errorMessage = (String) msg.obj;
                errorPanel.setVisibility(View.VISIBLE);
                TextView tv = (TextView) errorPanel.findViewById(R.id.error_message);
                tv.setText(errorMessage);
                break;
        }
    }

    @Override
    public void onSyncCompleted(String moduleName, int state, SyncResult result) {
        // An empty result returns early, leaving the progress messages running and showing no
        // error.
        if (result.isEmpty()) {
            return;
        }
        // Stops pending progress messages, then hands the result's error text for this state to
        // the handler as message 32.
        cancelProgressMessage();
        LogUtil2.debug(TAG, "========syncResult:" + result);
        Message msg = new Message();
        msg.what = 32;
        msg.obj = result.getErrorMessage(state);
        this.handler.sendMessage(msg);
    }

    @Override
    public int getModuleCount() {
        return 171;
    }

    @Override
    public int getDataCount() {
        return 2;
    }
}
