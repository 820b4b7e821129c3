/*
 * Stand-in for Google Analytics' tracker, which is not served: each hit is logged under the tag
 * "Analytics" and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class i {
    private static final String TAG = "Analytics";
    private final String config;

    i(String config) {
        this.config = config;
    }

    /** Turns the reporting of uncaught exceptions on or off. */
    public void c(boolean enabled) {
        Log.i(TAG, config + " exception reporting " + enabled);
    }

    public void sendScreenView(String screenName) {
        Log.i(TAG, config + " screen view: " + screenName);
    }

    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, config + " event: " + category + ", " + action + ", " + label);
    }
}
