/*
 * For each upstream value, asks the given scheduler for a worker and delivers through it; errors
 * go straight to ErrorHandler subscribers without scheduling.
 */
package com.heytap.nearx.cloudconfig.rx

internal class SubscribeOnSource<T>(private val observable: Observable<T>, private val scheduler: Scheduler) : OnSubscribe<T> {
    override fun subscribe(subscriber: (T) -> Unit) {
        observable.subscribe(subscriber = {
            val worker = scheduler.createWorker()
            worker.schedule(Runnable {
                Observable.invokeIfPresent(subscriber, it)
            })
        }, onError = {
            if (subscriber is ErrorHandler) {
                subscriber.onError(it)
            }
        })
    }

}
