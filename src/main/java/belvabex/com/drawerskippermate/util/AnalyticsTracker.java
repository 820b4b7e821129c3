/*
 * Both methods cast the given Application to MyApplication to reach its tracker, so they fail with
 * ClassCastException under any other Application class.
 */
package belvabex.com.drawerskippermate.util;

import android.app.Application;

import belvabex.com.drawerskippermate.MyApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and events through the application's single tracker.
 */
public class AnalyticsTracker {

    public static void sendScreenView(Application application, String screenName) {
        Tracker tracker = ((MyApplication) application).getTracker();
        // The screen name stays set on the tracker, so later hits, including sendEvent's, carry it
        // until the next screen view.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendEvent(Application application, String category, String action, String label) {
        ((MyApplication) application).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }
}
