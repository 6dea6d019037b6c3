/*
 * Captures List<String> so the switch_list array is read back as a list of module names.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {
}
