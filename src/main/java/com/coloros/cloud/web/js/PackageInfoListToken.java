/*
 * Gson type token capturing List<PackageInfoEntity> for deserializing generic JSON lists.
 */
package com.coloros.cloud.web.js;

import com.coloros.cloud.web.PackageInfoEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class PackageInfoListToken extends TypeToken<List<PackageInfoEntity>> {
}
