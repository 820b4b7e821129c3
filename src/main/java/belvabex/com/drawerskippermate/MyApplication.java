package belvabex.com.drawerskippermate;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.i;

public class MyApplication extends Application {

    private i tracker;

    /**
     * Synchronized so that concurrent first calls build a single tracker, which is then reused.
     */
    synchronized public i getTracker() {
        if (tracker == null) {
            tracker = e.a((Context) this).a(R.xml.analytics_tracker_config);
            tracker.c(true);
        }

        return tracker;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // StrictMode defaults apply to the whole process from application start.
        StrictMode.enableDefaults();
        Stetho.initialize(Stetho.newInitializerBuilder(
                this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build()
        );



    }
}
