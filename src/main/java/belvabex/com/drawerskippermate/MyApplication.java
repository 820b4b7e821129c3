/*
 * Application-wide setup: on create it turns on StrictMode's default checks and starts Stetho with
 * its dump and inspector modules, and it holds one analytics Tracker that getTracker builds on
 * first request from the analytics_tracker_config resource.
 */
package belvabex.com.drawerskippermate;

import android.app.Application;
import android.os.StrictMode;

import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

    private Tracker tracker;

    /**
     * Synchronized so concurrent first calls build only one Tracker; later calls return that same
     * instance, with exception reporting turned on once at creation.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics_tracker_config);
            tracker.enableExceptionReporting(true);
        }

        return tracker;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        StrictMode.enableDefaults();
        Stetho.initialize(Stetho.newInitializerBuilder(
                this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build()
        );



    }
}
