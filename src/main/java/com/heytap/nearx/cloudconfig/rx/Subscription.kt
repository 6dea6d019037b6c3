package com.heytap.nearx.cloudconfig.rx

class Subscription<T>(private val observable: Observable<T>, observable2: Observable<T>, private val observer: Observer<T>, immediate: Boolean) : Disposable {
    /**
     * Removes the observer and clears the source once no observers remain.
     */
    fun dispose() {
        observable.observers.let {
            synchronized(it) {
                if (it.indexOf(observer) >= 0) {
                    it.remove(observer)
                }
            }
            // Checked outside the lock. An empty list runs the hook even if this observer was
            // never present.
            if (it.isEmpty()) {
                observable.onClear?.invoke()
            }
        }
    }
}
