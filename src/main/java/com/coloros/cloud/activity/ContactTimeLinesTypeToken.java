/*
 * Gson TypeToken subclass that captures GetContactTimeLinesResponse for deserialization; the
 * activity argument is ignored.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.protocol.timeline.GetContactTimeLinesResponse;
import com.google.gson.reflect.TypeToken;

class ContactTimeLinesTypeToken extends TypeToken<GetContactTimeLinesResponse> {
    ContactTimeLinesTypeToken(ContactHistoryActivity contactHistoryActivity) {
    }
}
