/*
 * Developer screen with six buttons. Five of them each fill a Bundle with a KEY_TYPE string and
 * pass it, with the application context, to CommonJumpHelper.jumpToDialog. The sixth builds a
 * three-button choice dialog in place. onCreate binds the buttons and registers the activity as
 * their shared click listener, and onClick dispatches on the view id. The dialog's three listeners
 * only show a long toast naming the button pressed, and the action bar's Home item finishes the
 * activity.
 */
package com.coloros.cloud.developer.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.util.CommonJumpHelper;

/**
 * Class of dev test for invoking system dialog.
 */
public class DevCloudDialogTestActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Held only so onCreate can attach the click listener; onClick tells the buttons apart by view
     * id, not by these references.
     */
    private Button dialogButton;
    private Button notEnoughButton;
    private Button willNotEnoughButton;
    private Button phoneNotEnoughButton;
    private Button spaceExpireButton;
    private Button spaceExpiredButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and
        // setOnClickListener throws.
        setContentView(R.layout.dev_dialog_layout);
        notEnoughButton = findViewById(R.id.not_enough);
        willNotEnoughButton = findViewById(R.id.will_not_enough);
        phoneNotEnoughButton = findViewById(R.id.phone_storage_not_enough);
        spaceExpireButton = findViewById(R.id.space_expire);
        spaceExpiredButton = findViewById(R.id.space_expired);
        dialogButton = findViewById(R.id.dialog);
        notEnoughButton.setOnClickListener(this);
        willNotEnoughButton.setOnClickListener(this);
        phoneNotEnoughButton.setOnClickListener(this);
        spaceExpireButton.setOnClickListener(this);
        spaceExpiredButton.setOnClickListener(this);
        dialogButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A fresh Bundle is built on each click, so extras from an earlier click never carry over
        // to the next dialog request.
        Bundle bundle = new Bundle();
        switch (id) {
            case R.id.not_enough:
                bundle.putString("KEY_TYPE", "SERVER_STORAGE_NOT_ENOUGH");
                // The application context, not this activity, is handed to jumpToDialog.
                CommonJumpHelper.jumpToDialog(bundle, AppComponentImpl.getInstance().getContext());
                break;
            case R.id.will_not_enough:
                bundle.putString("KEY_TYPE", "SERVER_STORAGE_WILL_NOT_ENOUGH");
                // Only this case adds an int, 50, under NOT_ENOUGH_SPACE next to the type.
                bundle.putInt("NOT_ENOUGH_SPACE", 50);
                CommonJumpHelper.jumpToDialog(bundle, AppComponentImpl.getInstance().getContext());
                break;
            case R.id.phone_storage_not_enough:
                bundle.putString("KEY_TYPE", "PHONE_STORAGE_NOT_ENOUGH");
                CommonJumpHelper.jumpToDialog(bundle, AppComponentImpl.getInstance().getContext());
                break;
            case R.id.space_expire:
                bundle.putString("KEY_TYPE", "SERVER_SPACE_IS_EXPIRE");
                // The message has {0} and {1} placeholders that are left unfilled here; the
                // space_expired case below sends the same type and the same boolean, and differs
                // only in its text, which has just {0}.
                bundle.putString("KEY_MSG", "您购买的 {0} 云存储空间将于 {1} 天后到期，到期后将有可能影响您继续上传数据至云端，建议立即续费。");
                bundle.putBoolean("SERVER_SPACE_IS_EXPIRE", false);
                CommonJumpHelper.jumpToDialog(bundle, AppComponentImpl.getInstance().getContext());
                break;
            case R.id.space_expired:
                bundle.putString("KEY_TYPE", "SERVER_SPACE_IS_EXPIRE");
                bundle.putString("KEY_MSG", "您购买的 {0} 云存储空间已经到期，可能影响您继续上传数据至云端，建议升级您的云存储空间。");
                bundle.putBoolean("SERVER_SPACE_IS_EXPIRE", false);
                CommonJumpHelper.jumpToDialog(bundle, AppComponentImpl.getInstance().getContext());
                break;
            case R.id.dialog:
                /* Start system dialog. */
                startThreeBtnDialog();
                break;
            // Unknown ids do nothing, and the Bundle is dropped.
            default:
        }
    }

    /**
     * Each listener is built with this activity, though its constructor keeps no reference to it.
     */
    private void startThreeBtnDialog() {
        PositiveButtonListener positiveButtonListener = new PositiveButtonListener(this);
        NeutralButtonListener neutralButtonListener = new NeutralButtonListener(this);
        NegativeButtonListener negativeButtonListener = new NegativeButtonListener(this);

        String positiveText = "positive";
        String negativeText = "negative";
        String neutralText = "neutral";
        Dialog dialog = CloudDialogs.createChoiceDialog(this,
                false, true, "startThreeBtnDialog",
                positiveText, positiveButtonListener,
                negativeText, negativeButtonListener,
                neutralText, neutralButtonListener);
        // The dialog is shown only while the activity is not finishing and createChoiceDialog
        // returned a dialog; touches outside it do not dismiss it.
        if (!isFinishing() && null != dialog) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Home finishes this screen and consumes the event; any other item falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
