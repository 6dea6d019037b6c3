/*
 * Immutable set of SDK switches built through Builder. apply copies them into the static
 * SwitchConfig flags and the logger, registers the temperature receiver and may install the crash
 * handler. Because the targets are static, the last config applied wins for the whole process.
 */
package com.heytap.statistics.config;

import android.content.Context;

import com.heytap.statistics.StatisticsEntry;
import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.helper.TemperatureBroadcastReceiver;
import com.heytap.statistics.util.Logger;

public class StatisticsConfig {

    private boolean switchOn;

    private boolean debugEnabled;

    private boolean ctaPassed;

    private boolean initialize;

    private boolean uploadTimeEnabled;

    private StatisticsConfig(Builder builder) {
        switchOn = builder.switchOn;
        debugEnabled = builder.debugEnabled;
        ctaPassed = builder.ctaPassed;
        initialize = builder.initialize;
        uploadTimeEnabled = builder.uploadTimeEnabled;
    }

    /**
     * Calling apply again repeats every step, including the receiver registration; the exception
     * handler's own installed flag makes repeat installs do nothing.
     */
    public void apply(Context context) {
        Logger.setDebugEnabled(debugEnabled);
        SwitchConfig.switchOn = switchOn;
        SwitchConfig.ctaPassed = ctaPassed;
        // Upload timestamps are on only when the builder asked for them and PreferenceStore allows
        // them; either one being false turns them off.
        SwitchConfig.uploadTimeEnabled = uploadTimeEnabled && PreferenceStore.isUploadTimeAllowed(context);
        TemperatureBroadcastReceiver.register(context);
        if (initialize) {
            StatisticsEntry.installExceptionHandler(context);
        }
    }

    public static class Builder {

        /**
         * Defaults: switch on, debug off, CTA passed, handler install on and upload time off, so
         * build() on a fresh Builder turns on reporting and crash capture.
         */
        private boolean switchOn = true;

        private boolean debugEnabled = false;

        private boolean ctaPassed = true;

        private boolean initialize = true;

        private boolean uploadTimeEnabled = false;

        public Builder setSwitchOn(boolean switchOn) {
            this.switchOn = switchOn;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        /**
         * Sets whether the CTA check has passed.
         *
         * @param ctaIsChecked true if the CTA check has passed.
         * @return The instance of {@link Builder}
         */
        public Builder setCtaPassed(boolean ctaIsChecked) {
            this.ctaPassed = ctaIsChecked;
            return this;
        }

        /**
         * Sets whether the SDK installs its {@link Thread.UncaughtExceptionHandler}
         * when the config is applied.
         *
         * @param initialize The initialize.
         * @return The instance of {@link Builder}
         */
        public Builder setInitialize(boolean initialize) {
            this.initialize = initialize;
            return this;
        }

        public Builder setUploadTimeEnabled(boolean uploadTimeEnabled) {
            this.uploadTimeEnabled = uploadTimeEnabled;
            return this;
        }


        /**
         * The builder can be reused, because each build copies its current values, so later setter
         * calls do not change configs already built.
         */
        public StatisticsConfig build() {
            return new StatisticsConfig(this);
        }

    }
}
