/*
 * Gson type token capturing List<String>, which GetSwitchStatusTask uses to parse switch_list.
 */
package com.coloros.cloud.web.js;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SwitchListToken extends TypeToken<List<String>> {
    SwitchListToken(GetSwitchStatusTask task) {
    }
}
