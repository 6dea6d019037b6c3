/*
 * Declares no methods; RealTimeOcrRequest implements it.
 */
package com.coloros.cloud.realtimeocr.request;

public interface RealTimeOcrRequestApi {
}
