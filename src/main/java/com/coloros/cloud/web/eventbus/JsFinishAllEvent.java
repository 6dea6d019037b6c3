/*
 * Empty marker event that onFinishAll posts on the default EventBus.
 */
package com.coloros.cloud.web.eventbus;

import com.coloros.cloud.annotation.Keep;

@Keep
public class JsFinishAllEvent {
}
