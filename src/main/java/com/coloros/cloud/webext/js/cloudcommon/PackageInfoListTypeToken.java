/*
 * Captures List<PackageInfoEntity> so Gson can read the page's package list into typed entries.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import com.coloros.cloud.web.PackageInfoEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class PackageInfoListTypeToken extends TypeToken<List<PackageInfoEntity>> {
}
