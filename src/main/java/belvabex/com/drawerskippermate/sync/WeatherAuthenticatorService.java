package belvabex.com.drawerskippermate.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the binder of the sync account's authenticator.
 */
public class WeatherAuthenticatorService extends Service {
    private WeatherAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new WeatherAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
