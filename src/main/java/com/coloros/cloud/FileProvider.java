package com.coloros.cloud;

/**
 * The app's content provider for sharing its files by content URI (authority
 * com.coloros.cloud.FileProvider, and the cloud disk's MyFileProvider): the paths it may serve
 * come from the android.support.FILE_PROVIDER_PATHS meta-data of its manifest entry.
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
