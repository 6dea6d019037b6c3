/*
 * Runnable whose run method does nothing when executed.
 */
package com.coloros.cloud.web.js;

final class NoOpTask implements Runnable {
    @Override
    public void run() {
    }
}
