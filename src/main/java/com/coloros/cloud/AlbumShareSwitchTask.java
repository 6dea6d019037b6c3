/*
 * Asks the sync manager for two album_share sync requests in turn, first with argument 1, then
 * with 0.
 */
package com.coloros.cloud;

final class AlbumShareSwitchTask implements Runnable
{
    public void run()
    {
        AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 1, 0x10000);
        AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 0, 0x10000);
    }

    AlbumShareSwitchTask()
    {
    }
}
