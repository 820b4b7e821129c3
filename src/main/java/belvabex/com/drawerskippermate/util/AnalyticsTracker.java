package belvabex.com.drawerskippermate.util;

import android.app.Application;

import belvabex.com.drawerskippermate.MyApplication;

/**
 * Sends screen views and events through the application's single tracker.
 */
public class AnalyticsTracker {

    public static void sendScreenView(Application application, String screenName) {
        ((MyApplication) application).getTracker().sendScreenView(screenName);
    }

    public static void sendEvent(Application application, String category, String action, String label) {
        ((MyApplication) application).getTracker().sendEvent(category, action, label);
    }
}
