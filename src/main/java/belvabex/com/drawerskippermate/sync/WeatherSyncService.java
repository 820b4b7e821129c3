/*
 * Creates the sync adapter once per process and returns its binder on every bind.
 */
package belvabex.com.drawerskippermate.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync manager the binder of the process's single WeatherSyncAdapter.
 */
public class WeatherSyncService extends Service {
    private static final Object syncAdapterLock = new Object();
    private static WeatherSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        // The static lock and field keep a single adapter when onCreate runs for a new service
        // instance.
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new WeatherSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
