/*
 * Declares a response whose data payload is a single String; there is no request type in this
 * file.
 */
package com.coloros.cloud.protocol.share;

import com.coloros.cloud.protocol.CommonGalleryResponse;

public class GetLocalSsoidResponse extends CommonGalleryResponse<String> {
}
