package com.coloros.cloud.ui;

/**
 * Interface that will be implemented by an Activity which requires to setup an ActionBar.
 */

public interface ToolbarHost {
    /**
     * @return {@code True} if ActionBar's home as up is enabled, otherwise {@code false}.
     */
    boolean isHomeAsUpEnabled();

    /**
     * @return Status bar mode.
     */
    int getStatusBarMode();

    /**
     * @return {@code True} if only the last '/'-separated part of the title should be shown.
     */
    boolean shouldTrimTitle();

    /**
     * @return {@code True} if selected menu items should show their resource name.
     */
    boolean shouldShowResourceName();
}
