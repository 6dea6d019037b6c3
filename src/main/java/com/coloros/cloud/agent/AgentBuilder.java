/*
 * Declares a factory that builds a SyncAgent from an AppComponent.
 */
package com.coloros.cloud.agent;

import com.coloros.cloud.AppComponent;

public interface AgentBuilder {
    SyncAgent build(AppComponent appComponent);
}
