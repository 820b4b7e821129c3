/*
 * Stand-in for Google Analytics' entry point, which is not served: it makes the trackers, which
 * log their hits and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class e {
    private final Context context;

    private e(Context context) {
        this.context = context;
    }

    /** The analytics instance of the application. */
    public static e a(Context context) {
        return new e(context.getApplicationContext());
    }

    /** A tracker configured by the xml resource. */
    public i a(int configResId) {
        return new i(context.getResources().getResourceEntryName(configResId));
    }
}
