package com.heytap.nearx.cloudconfig.rx

/**
 * Implemented by the map, subscribeOn and observeOn sources in this package.
 */
interface OnSubscribe<T> {
    /**
     * Called when an observer subscribes to the source.
     */
    fun subscribe(subscriber: (T) -> Unit)
}
