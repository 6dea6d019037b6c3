/*
 * Adapts a value lambda and an optional error lambda into an Observer; once a Subscription is
 * attached, it disposes itself after the first value or error.
 */
package com.heytap.nearx.cloudconfig.rx

/**
 * 回调订阅者
 */
class CallbackSubscriber<T>(private val subscriber: (T) -> Unit, private val onError: ((Throwable) -> Unit)?) : Observer<T> {
    private var disposable: Disposable? = null
    fun setDisposable(disposable: Disposable) {
        this.disposable = disposable
    }

    override fun invoke(result: T) {
        subscriber.invoke(result)
        disposable?.let { (it as Subscription<*>).dispose() }
    }

    override fun onError(e: Throwable) {
        onError?.invoke(e)
        disposable?.let { (it as Subscription<*>).dispose() }
    }
}
