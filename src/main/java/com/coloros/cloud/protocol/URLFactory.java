/*
 * Builds service URLs from a service, version and command, and supplies the host and web page
 * addresses.
 */
package com.coloros.cloud.protocol;

public interface URLFactory {
    String get(int service, int version, String command);

    String getCloudHost();

    String getAlbumHost();

    String getShareAlbumHost();

    String getWebHost();

    String getWebUrl(int type);

    String getWebPayUrl();

    String getWebPayUrl(String spaceId);
}
