/*
 * Lazy holder. get() calls create() under the instance lock and caches the result. A null result
 * is not cached, so create() runs again on the next call.
 */
package com.coloros.cloud.multiaccount;

public abstract class LazyValue<T> {
    private T value;

    protected abstract T create();

    public final T get() {
        T t;
        synchronized (this) {
            if (this.value == null) {
                this.value = create();
            }
            t = this.value;
        }
        return t;
    }
}
