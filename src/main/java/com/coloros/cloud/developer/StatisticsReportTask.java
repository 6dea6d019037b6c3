/*
 * Ignores its activity argument; run() calls AlbumInfoFetcher.fetchAlbumInfo with a fixed id
 * string.
 */
package com.coloros.cloud.developer;

import com.coloros.cloud.share.download.AlbumInfoFetcher;

class StatisticsReportTask implements Runnable{
    StatisticsReportTask(DeveloperActivityNew activity){

    }
    @Override
    public void run() {
        AlbumInfoFetcher.fetchAlbumInfo("2000012393");
    }
}
