/*
 * Gson type token capturing List<SwitchStateItem>, which SetSwitchStatusTask uses to parse
 * switch_status.
 */
package com.coloros.cloud.web.js;

import com.coloros.cloud.protocol.SwitchStateItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SwitchStateListToken extends TypeToken<List<SwitchStateItem>> {
    SwitchStateListToken(SetSwitchStatusTask task) {
    }
}
