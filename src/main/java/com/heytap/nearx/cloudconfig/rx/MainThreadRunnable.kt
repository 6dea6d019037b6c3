/*
 * Wraps a task and runs it unchanged; HandlerWorker posts tasks through it.
 */
package com.heytap.nearx.cloudconfig.rx

internal class MainThreadRunnable(private val task: Runnable) : Runnable {

    override fun run() {
        task.run()
    }

}
