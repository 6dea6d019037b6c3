/*
 * Records a sync outcome as three integer codes for server response, network and local errors,
 * where 0 means no error in that category. The predicates test specific codes to classify the
 * result: retryable, locally retryable, ignorable, or a particular failure. getErrorMessage turns
 * the codes into a user-facing string, and the Parcelable methods write and read the three ints in
 * one fixed order: server, then network, then local.
 */
package com.coloros.cloud.policy;

import text.LogHelper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.activity.BaseProcessActivity;

public class SyncResult implements Parcelable {
    public int localException = 0;

    public int serverRspException = 0;

    public int networkException = 0;

    /**
     * Puts all three codes back to 0, after which isEmpty returns true.
     */
    public void reset() {
        this.serverRspException = 0;
        this.networkException = 0;
        this.localException = 0;
    }

    /**
     * Retryable when any one of these codes is present. Network code 7 is tested through
     * isNetworkBadRequest.
     */
    public boolean isRetryable() {
        // For example, server code 2 returns true, while network code 6 (disconnected) alone
        // returns false.
        return (this.serverRspException == 5 || this.serverRspException == 2 || this.networkException == 9 ||
                isNetworkBadRequest() || localException == 19);
    }

    public boolean isLocalRetryable() {
        // Covers local codes only; local code 19 is retryable through isRetryable but not listed
        // here.
        return (localException == 14
                || localException == 13
                || localException == 16
                || localException == 17
                || localException == 20);
    }

    public boolean isEmpty() {
        // Any nonzero code makes the result non-empty, including user cancel (local 15), which
        // isIgnorable treats as no failure.
        return (this.serverRspException == 0 && this.networkException == 0 && this.localException == 0);
    }

    /**
     * A user cancel (local code 15) is not counted as a failure.
     */
    public boolean isIgnorable() {
        return isUserCancel();
    }

    /**
     * Network code 8 is recorded when the current network does not match the required type.
     */
    public boolean isNetworkTypeMismatch() {
        return this.networkException == 8;
    }

    /**
     * Network code 6 is recorded when no network is connected.
     */
    public boolean isNetworkUnavailable() {
        return this.networkException == 6;
    }

    public boolean isUserCancel() {
        return this.localException == 15;
    }

    public boolean isImeiAbsent() {
        return this.localException == 10;
    }

    public boolean isWaitFullRecovery() {
        return this.localException == 11;
    }

    public boolean isAccountLoginError() {
        return this.localException == 12;
    }

    public boolean isRequireFullBackup() {
        return this.serverRspException == 1;
    }

    public boolean isAuthError() {
        return this.serverRspException == 3;
    }

    public boolean isWaitServerMigrateData() {
        return this.serverRspException == 4;
    }

    public boolean isAuthBackupError() {
        return this.serverRspException == 18;
    }

    public boolean isPermissionDenied() {
        return this.serverRspException == 21;
    }

    /**
     * Tests the same code, 6, as isNetworkUnavailable; isNetworkError8 likewise repeats
     * isNetworkTypeMismatch.
     */
    public boolean isNetworkDisconnected() {
        return this.networkException == 6;
    }

    public boolean isNetworkBadRequest() {
        return this.networkException == 7;
    }

    public boolean isNetworkError8() {
        return this.networkException == 8;
    }

    public boolean isNetworkOtherException() {
        return this.networkException == 9;
    }

    @Override
    public String toString() {
        StringBuilder sb = LogHelper.builder("SyncResult:");
        // The output reads e.g. "SyncResult: mServerRspException:3 mNetworkException:0
        // mLocalException:0".
        sb.append(LogHelper.builder(" mServerRspException:").append(this.serverRspException).toString())
                .append(" mNetworkException:" + this.networkException).append(" mLocalException:" + this.localException);
        return sb.toString();
    }

    public SyncResult() {
    }

    SyncResult(Parcel p, SyncResultCreator creator) {
        // Reads the three ints back in the same server, network, local order that writeToParcel
        // uses.
        readFromParcel(p);
    }

    public static final Parcelable.Creator<SyncResult> CREATOR = new SyncResultCreator();

    /**
     * The network code is checked first, then the server code, then the local code. Network 6
     * gives the disconnection text, network 7 the plain failure text, and any other nonzero
     * network code the exception text. With network 0, any nonzero server code gives the logic
     * text whatever the local code is. With both 0, a nonzero local code gives the exception text
     * and all zeros give "". CloudApplication.appContext must be set before this is called.
     */
    public String getErrorMessage(int what) {
        String msg = "";
        Context context = CloudApplication.appContext;
        switch (networkException) {
            case 0:
                switch (serverRspException) {
                    case 0:
                        switch (localException) {
                            case 0:
                                break;
                            case 17:
                                msg = context.getString(R.string.cloud_processing_message_fail_exception);
                                break;
                            case 21:
                                msg = context.getString(R.string.cloud_processing_message_fail_exception);
                                break;
                            default:
                                msg = context.getString(R.string.cloud_processing_message_fail_exception);
                                break;
                        }
                        break;
                    default:
                        msg = context.getString(R.string.cloud_processing_message_fail_logic);
                        break;
                }
                break;
            case 6:
                msg = context.getString(R.string.cloud_processing_message_fail_network_disconnection);
                break;
            case 7:
                msg = context.getString(R.string.cloud_processing_message_fail);
                break;
            default:
                msg = context.getString(R.string.cloud_processing_message_fail_exception);
                break;
        }

        LogHelper.logConcat("============error msg :", msg, BaseProcessActivity.TAG);
        return msg;
    }

    public void readFromParcel(Parcel src) {
        // This order must match writeToParcel exactly, or the codes land in the wrong fields.
        this.serverRspException = src.readInt();
        this.networkException = src.readInt();
        this.localException = src.readInt();
    }

    @Override
    public int describeContents() {
        // Only plain ints are written and no file descriptors, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serverRspException);
        dest.writeInt(this.networkException);
        dest.writeInt(this.localException);
    }
}
