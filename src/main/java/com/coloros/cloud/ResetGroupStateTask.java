/*
 * Runnable that resets the gallery group handshake attributes. A response state of result and a
 * request state of ready are each set back to invalid; other values are left alone. A missing
 * attribute is logged and treated as invalid, so nothing is written for it.
 */
package com.coloros.cloud;

import android.content.ContentResolver;

import com.coloros.cloud.util.LogUtil2;
import com.oppo.ocloud.album.cluster.GalleryAttrsUtils;

class ResetGroupStateTask implements Runnable
{
    final Main main;
    final String action;

    ResetGroupStateTask(Main main, String action)
    {
        this.main = main;
        this.action = action;
    }

    @Override
    public void run() {
        String replyState, requestState;
        ContentResolver cr = main.getContentResolver();

        try
        {
            replyState = GalleryAttrsUtils.getAttr(cr,
                    "response_group_state");
        } catch (GalleryAttrsUtils.AttrNotFoundException e)
        {
            LogUtil2.e("Main", "onStartCommand " + action + ", e = " + e);
            // The fallback never matches the checks below, so a missing attribute is not created;
            // the second read still runs.
            replyState = "invalid";
        }

        try
        {
            requestState = GalleryAttrsUtils.getAttr(cr,
                    "request_group_state");
        } catch (GalleryAttrsUtils.AttrNotFoundException e)
        {
            LogUtil2.e("Main", "onStartCommand " + action + ", e = " + e);
            requestState = "invalid";
        }

        // Resets the result value that ClusterResultTask writes.
        if ("result"
                .equals(replyState))
        {
            GalleryAttrsUtils.putAttr(main.getContentResolver(),
                    "response_group_state",
                    "invalid");
        }
        // Resets the ready value that TriggerClusterTask writes.
        if ("ready"
                .equals(requestState))
        {
            GalleryAttrsUtils.putAttr(main.getContentResolver(),
                    "request_group_state",
                    "invalid");
        }
    }
}
