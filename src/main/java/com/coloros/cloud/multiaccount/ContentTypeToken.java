/*
 * Gson type token whose getType() yields CloudMessage.Content for deserializing stored push
 * content.
 */
package com.coloros.cloud.multiaccount;

import com.coloros.cloud.push.CloudMessage;
import com.google.gson.reflect.TypeToken;

class ContentTypeToken extends TypeToken<CloudMessage.Content> {

    ContentTypeToken(MultiAccountManager multiAccountManager) {
    }
}
