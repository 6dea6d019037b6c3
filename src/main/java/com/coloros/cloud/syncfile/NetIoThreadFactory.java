/*
 * Creates threads named net_io# plus SyncFileService.counter, which is incremented under the
 * SyncFileService class lock, so each thread from here gets a distinct number.
 */
package com.coloros.cloud.syncfile;

import java.util.concurrent.ThreadFactory;

/**
 * 网络 IO 线程工厂，线程名按序编号
 */
final class NetIoThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        String name;
        synchronized (SyncFileService.class) {
            name = "net_io#" + SyncFileService.counter++;
        }
        return new Thread(r, name);
    }
}
