/*
 * Lets ClusterDownloader gate requests, get retry delays and a retry looper, and report
 * completion.
 */
package com.oppo.ocloud.album.cluster;

import android.os.Looper;

public interface ClusterDownCompleteCallback
{
    boolean checkPreRequest();
    
    long getRetryInternalTime(final int p0);
    
    Looper getThreadLooper();
    
    void onDownComplete(final String p0, final long p1);
}
