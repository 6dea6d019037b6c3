/*
 * Carries the outcome of an account query: a result code and message, plus the account name,
 * previous user name, avatar and binding flags. Callers such as AccountApi fill the public fields
 * directly. toString renders every field for logging, starting from a builder obtained from
 * LogHelper.
 */
package com.heytap.usercenter.accountsdk;

import text.LogHelper;

public class AccountResult {
    public String accountName;
    public boolean canJump2Bind;
    public String avatar;
    public boolean needBind;
    public String oldUserName;
    public boolean nameModified;
    public int resultCode;
    public String resultMsg;

    /**
     * The output labels needBind and nameModified as isNeedBind and isNameModified, and a null
     * string prints as null inside the quotes.
     */
    @Override // java.lang.Object
    public String toString() {
        StringBuilder builder = LogHelper.newBuilder("AccountResult{accountName='");
        builder.append(this.accountName);
        builder.append('\'');
        builder.append(", oldUserName='");
        builder.append(this.oldUserName);
        builder.append('\'');
        builder.append(", avatar='");
        builder.append(this.avatar);
        builder.append('\'');
        builder.append(", isNeedBind=");
        builder.append(this.needBind);
        builder.append(", canJump2Bind=");
        builder.append(this.canJump2Bind);
        builder.append(", isNameModified=");
        builder.append(this.nameModified);
        builder.append(", resultCode=");
        builder.append(this.resultCode);
        builder.append(", resultMsg='");
        builder.append(this.resultMsg);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
