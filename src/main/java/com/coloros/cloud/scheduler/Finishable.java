/*
 * Declares a single completion check that implementers answer with a boolean.
 */
package com.coloros.cloud.scheduler;

public interface Finishable {
    boolean isFinished();
}
