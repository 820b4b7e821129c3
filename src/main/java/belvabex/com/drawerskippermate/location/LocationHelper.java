/*
 * Wraps LocationManager for reading coordinates. isProviderAvailable chooses the provider and must
 * run before getLatitude or getLongitude, which share one cached Location. The first read
 * registers this object for updates with no minimum time or distance and seeds the cache with the
 * provider's last known fix. onLocationChanged then replaces the cache. showGpsSettingsDialog
 * sends the user to the system location settings.
 */
package belvabex.com.drawerskippermate.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import belvabex.com.drawerskippermate.R;

/**
 * The device location from the first enabled provider, GPS before network. Reading it asks that
 * provider for updates, so that later readings are fresh, until stopLocationUpdates.
 */
public class LocationHelper implements LocationListener {
    private static final String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private String provider;
    private Location location;

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Stores the chosen provider as a side effect. When neither provider is enabled, provider
     * keeps its old value, which is null on a new helper.
     */
    public boolean isProviderAvailable() {
        for (String candidate : providers) {
            if (locationManager.isProviderEnabled(candidate)) {
                provider = candidate;
                return true;
            }
        }
        return false;
    }

    /** Throws a SecurityException without the location permission, and a NullPointerException while the provider has no location yet. */
    private Location getLocation() {
        // While the cache is still null, every read registers again. A request with the same
        // listener replaces the earlier one instead of adding another.
        if (location == null) {
            // Updates are delivered on the calling thread's Looper, so the first read must come
            // from a thread that has one, such as the main thread.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
            location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    public double getLatitude() {
        return getLocation().getLatitude();
    }

    public double getLongitude() {
        return getLocation().getLongitude();
    }

    public void stopLocationUpdates() {
        // Only the updates stop. The cached fix stays, and later reads return it without
        // registering again.
        locationManager.removeUpdates(this);
    }

    public void showGpsSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.text_enable_location)
                .setPositiveButton(R.string.title_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs on the Looper of the thread that made the first read.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
