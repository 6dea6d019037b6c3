/*
 * Gson type token that GroupMembersApi passes to fromJson to get a GetCurrentGroupMembersProtocol.
 */
package com.coloros.cloud.api;

import com.coloros.cloud.protocol.share.GetCurrentGroupMembersProtocol;
import com.google.gson.reflect.TypeToken;

final class GroupMembersTypeToken extends TypeToken<GetCurrentGroupMembersProtocol> {
}
