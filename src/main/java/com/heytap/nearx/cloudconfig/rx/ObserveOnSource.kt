/*
 * Forwards upstream values through a worker of the upstream's targetScheduler, which observeOn
 * must set beforehand; errors bypass the scheduler and reach ErrorHandler subscribers directly.
 */
package com.heytap.nearx.cloudconfig.rx

internal class ObserveOnSource<T>(private val observable: Observable<T>) : OnSubscribe<T> {
    override fun subscribe(subscriber: (T) -> Unit) {
        observable.subscribe(subscriber = {
            observable.targetScheduler!!.createWorker().schedule(Runnable { Observable.invokeIfPresent(subscriber, it) })
        }, onError = {
            if (subscriber is ErrorHandler) {
                subscriber.onError(it)
            }
        })
    }
}
