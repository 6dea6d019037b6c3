/*
 * Responds to a content change on whatever URI it is registered for. It re-reads the gallery
 * switch state through GalleryProviderUtils, then tells the shared SwitchStateManager that the
 * gallery switch changed; callbacks run on the given Handler.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.coloros.cloud.switchstate.SwitchStateManager;
import com.coloros.cloud.util.LogUtil2;

final class GalleryStateObserver extends ContentObserver {
    final Context context;

    GalleryStateObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogUtil2.debug("GalleryProviderUtils", "registerStateChangedReceiver");
        GalleryProviderUtils.initGallerySwitchState(context);
        // 通知开关状态管理图库开关已变化
        SwitchStateManager.getInstance().onGalleryChanged();
    }
}
