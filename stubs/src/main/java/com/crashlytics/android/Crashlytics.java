/*
 * Stand-in for Crashlytics (com.crashlytics.android): the Crashlytics kit for Fabric, built with
 * a Builder around a CrashlyticsCore; it reports nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            if (core == null) {
                core = new CrashlyticsCore.Builder().build();
            }
            return new Crashlytics(core);
        }
    }
}
