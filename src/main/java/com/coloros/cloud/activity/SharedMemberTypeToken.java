/*
 * Gson type token that captures the generic type List of RecipientEntry, so it can be read at
 * runtime for deserialising that list.
 */
package com.coloros.cloud.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SharedMemberTypeToken extends TypeToken<List<com.android.ex.chips.RecipientEntry>> {
    SharedMemberTypeToken(SharedMemberActivity activity) {
    }
}
