/*
 * Implements a small push-based stream: values enter through notifyObservers and errors through
 * notifyError, and each operator wraps this observable in a new one whose OnSubscribe
 * re-subscribes here with a forwarding lambda. Every derived observable's onClear clears its
 * upstream, so clearing the end of a chain cascades to the root.
 */
package com.heytap.nearx.cloudconfig.rx

import java.util.concurrent.CopyOnWriteArrayList

class Observable<T> private constructor(private val onSubscribe: OnSubscribe<T>, internal val onClear: (() -> Unit)?) {
    internal var targetScheduler: Scheduler? = null
    /**
     * Copy-on-write list, so forEach delivers to a snapshot and observers disposing themselves
     * mid-delivery do not disturb that pass.
     */
    internal val observers: MutableList<Observer<T>> = CopyOnWriteArrayList()

    fun <R> map(transformer: (T) -> R): Observable<R> {
        val mapObservable = create(MapSource(this, transformer)) { clear() }
        targetScheduler?.let {
            mapObservable.observeOn(it)
        }
        return mapObservable
    }

    /**
     * Records the scheduler on this observable, where ObserveOnSource reads it at delivery time; a
     * second call throws.
     */
    fun observeOn(scheduler: Scheduler): Observable<T> {
        if (targetScheduler != null) {
            throw IllegalArgumentException("you already had set target scheduler for subscriber!!")
        }
        targetScheduler = scheduler
        return create(ObserveOnSource(this)) { clear() }
    }

    fun subscribeOn(scheduler: Scheduler): Observable<T> {
        val subscribeOnObservable = create(SubscribeOnSource(this, scheduler)) { clear() }
        targetScheduler?.let {
            subscribeOnObservable.observeOn(it)
        }
        return subscribeOnObservable
    }

    fun subscribe(subscriber: (T) -> Unit, onError: ((Throwable) -> Unit)?): Disposable {
        return subscribeObserver(CallbackSubscriber(subscriber, onError), false)
    }

    /**
     * A duplicate observer is not added twice, but its OnSubscribe still runs again, and an
     * exception there goes to every registered observer. With immediate, a CallbackSubscriber
     * becomes one-shot, while any other observer is disposed right after subscribing.
     */
    fun subscribeObserver(subscriber: Observer<T>, immediate: Boolean): Disposable {
        if (!observers.contains(subscriber)) {
            observers.add(subscriber)
        }
        try {
            onSubscribe.subscribe(subscriber)
        } catch (e: Exception) {
            notifyError(e)
        }

        val disposable = Subscription(this, this, subscriber, immediate)
        if (immediate) {
            if (subscriber is CallbackSubscriber<*>) {
                (subscriber as CallbackSubscriber<*>).setDisposable(disposable)
            } else {
                disposable.dispose()
            }
        }
        return disposable
    }

    fun clear() {
        observers.clear()
        onClear?.invoke()
    }

    @Suppress("UNCHECKED_CAST")
    fun notifyObservers(result: Any?): Boolean {
        observers.forEach { observer ->
            invokeIfPresent(observer, result as T)
        }
        // True whenever observers are registered, even if a null result was skipped by
        // invokeIfPresent.
        return observers.isNotEmpty()
    }

    fun notifyError(e: Throwable) {
        observers.forEach { it.onError(e) }
    }

    companion object {
        fun <T> create(onSubscribe: OnSubscribe<T>, onClear: (() -> Unit)?): Observable<T> {
            return Observable(onSubscribe, onClear)
        }

        /**
         * Invokes [subscriber] with [value] when both are non-null.
         */
        internal fun <T> invokeIfPresent(subscriber: ((T) -> Unit)?, value: T?) {
            if (value != null && subscriber != null) {
                subscriber.invoke(value)
            }
        }
    }
}
