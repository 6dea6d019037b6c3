/*
 * Empty public class in the share download package; it declares no members.
 */
package com.coloros.cloud.share.download;

public class ShareFileMarker {
}
