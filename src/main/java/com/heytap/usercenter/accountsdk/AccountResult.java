package com.heytap.usercenter.accountsdk;

import text.LogHelper;

/**
 * Outcome of an account query. AccountApi also fills it for the no-account and low-version cases.
 */
public class AccountResult {
    public String accountName;
    public boolean canJump2Bind;
    public String avatar;
    public boolean needBind;
    public String oldUserName;
    public boolean nameModified;
    public int resultCode;
    public String resultMsg;

    @Override // java.lang.Object
    public String toString() {
        // Labels read isNeedBind and isNameModified, not the field names. Account name, old user
        // name and avatar appear in full in the output.
        StringBuilder a2 = LogHelper.newBuilder("AccountResult{accountName='");
        a2.append(this.accountName);
        a2.append('\'');
        a2.append(", oldUserName='");
        a2.append(this.oldUserName);
        a2.append('\'');
        a2.append(", avatar='");
        a2.append(this.avatar);
        a2.append('\'');
        a2.append(", isNeedBind=");
        a2.append(this.needBind);
        a2.append(", canJump2Bind=");
        a2.append(this.canJump2Bind);
        a2.append(", isNameModified=");
        a2.append(this.nameModified);
        a2.append(", resultCode=");
        a2.append(this.resultCode);
        a2.append(", resultMsg='");
        a2.append(this.resultMsg);
        a2.append('\'');
        a2.append('}');
        return a2.toString();
    }
}
