/*
 * Gives Kotlin callers a zero-argument function that does nothing and returns Unit; the two shared
 * instances differ only in their index.
 */
package com.heytap.webview.extension.theme;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * 空实现的lambda表达式.
 */
public final class NoOpFunction extends Lambda implements Function0 {

    public static final NoOpFunction DEFAULT = new NoOpFunction(0);

    public static final NoOpFunction ALTERNATE = new NoOpFunction(1);

    public final int index;

    public NoOpFunction(int index) {
        super(0);
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Indexes 0 and 1 both return Unit; any other index makes invoke throw a
        // NullPointerException.
        switch (index) {
            case 0:
            case 1:
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
