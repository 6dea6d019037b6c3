/*
 * Subclassing TypeToken keeps CheckMultiUserResponse as a runtime Type for
 * CommonResponse.fromEncryptJson in checkMultiUser.
 */
package com.coloros.cloud.multiuser.model;

import com.coloros.cloud.multiuser.protocol.CheckMultiUserResponse;
import com.google.gson.reflect.TypeToken;

class CheckMultiUserType extends TypeToken<CheckMultiUserResponse> {

    CheckMultiUserType(MultiAccountControlModel multiAccountControlModel) {
    }

}
