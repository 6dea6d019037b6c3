package com.coloros.cloud.webext.js.cloudcommon;

import com.coloros.cloud.protocol.SwitchStateItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token for List<SwitchStateItem>.
 */
class SwitchStateListTypeToken extends TypeToken<List<SwitchStateItem>> {
}
