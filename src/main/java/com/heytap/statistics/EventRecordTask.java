/*
 * Runnable that packs one keyed event into a CommonInfoBean and queues it on RecordThread. The
 * type argument serves three roles: the bean's priority, an input to EventBodyBuilder, and part of
 * the real-time check. The bean's own type comes from the per-app strategy.
 */
package com.heytap.statistics;

import android.content.Context;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.bean.CommonInfoBean;
import com.heytap.statistics.data.EventBodyBuilder;
import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.task.RecordThread;

import java.util.Map;

final class EventRecordTask implements Runnable {
    final String appId;
    final String eventKey;
    final Context context;
    final int type;
    final Map eventContent;

    EventRecordTask(final String appId, final String eventKey, final int type, final Context context, final Map eventContent) {
        this.appId = appId;
        this.eventKey = eventKey;
        this.type = type;
        this.context = context;
        this.eventContent = eventContent;
    }

    @Override
    public void run() {
        CommonInfoBean bean = new CommonInfoBean(this.appId, this.eventKey);
        bean.setPriority(this.type);
        bean.setType(StrategyManager.getInstance(this.context).getType(this.appId));
        // The built body is Base64-encoded before it is stored on the bean.
        bean.setBody(CloudUtils3.encodeBase64(EventBodyBuilder.build(this.context, this.type, this.appId, this.eventKey, this.eventContent)));
        // StrategyManager decides high priority from type, appId and eventKey together.
        bean.setHighPriority(StrategyManager.getInstance(this.context).isRealTimeData(this.type, this.appId, this.eventKey));
        RecordThread.addTask(context, bean);
    }
}
