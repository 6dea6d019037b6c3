/*
 * Subscribes to the upstream observable, applies the mapper to each value and passes non-null
 * results downstream; upstream errors reach only subscribers implementing ErrorHandler.
 */
package com.heytap.nearx.cloudconfig.rx

class MapSource<T, R>(private val source: Observable<T>, private val mapper: (T) -> R?) : OnSubscribe<R> {

    override fun subscribe(subscriber: (R) -> Unit) {
        source.subscribe({ result ->
            Observable.invokeIfPresent(subscriber, mapper(result))
        }, onError = {
            if (subscriber is ErrorHandler) {
                subscriber.onError(it)
            }
        })
    }
}
