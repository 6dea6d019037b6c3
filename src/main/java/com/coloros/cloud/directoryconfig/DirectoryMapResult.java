/*
 * Gallery response whose payload maps long keys to boolean flags.
 */
package com.coloros.cloud.directoryconfig;

import com.coloros.cloud.protocol.CommonGalleryResponse;

import java.util.Map;

public class DirectoryMapResult extends CommonGalleryResponse<Map<Long, Boolean>> {
}
