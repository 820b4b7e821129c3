/*
 * Lets the user choose forecast coordinates by tapping a map and returns the choice to the
 * activity that started it. Each tap redraws the marker, rounds the point to two decimals, keeps
 * it in selectedLocation and writes it as the preferred location at once. While resumed, the
 * preference listener answers that write by resetting the location status and requesting an
 * immediate sync. The confirm action hands selectedLocation back as the "pickedLocationExtra"
 * extra with RESULT_OK, which MainActivity.onActivityResult reads.
 */
package belvabex.com.drawerskippermate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import belvabex.com.drawerskippermate.base.DrawerBaseActivity;
import belvabex.com.drawerskippermate.sync.WeatherSyncAdapter;
import belvabex.com.drawerskippermate.util.AnalyticsTracker;
import belvabex.com.drawerskippermate.util.WeatherUtility;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class PickLocationActivity extends DrawerBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
private GoogleMap map;
    /**
     * Null until the first map tap, so confirming before any tap returns a null extra; afterwards
     * it holds the last tapped point as "lat,lon".
     */
    private String selectedLocation;
    private String logTag = this.getClass().getSimpleName();

    private void showCoordinates(String location) {
        // Needs "lat,lon" with dot decimals and throws on other input; when the fragment gives no
        // map only the toast is shown and map stays null, which turns setupMapClickListener into a
        // no-op.
        String[] coordinates = location.split(",");
        double latitude = Double.parseDouble(coordinates[0]);
        double longitude = Double.parseDouble(coordinates[1]);
        LatLng latLng = new LatLng(latitude, longitude);
        map = ((MapFragment)getFragmentManager().findFragmentById(R.id.map_pick_location)).getMap();
        if (map == null) {
            Toast.makeText(this, getString(R.string.text_google_maps_unavailable), Toast.LENGTH_LONG).show();
        } else {
            map.setMapType(2);
            map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getString(R.string.last_searched_location))
            );

            map.clear();

            map.addMarker(new MarkerOptions()
                    .position(latLng)
            );

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7));

        }


    }
    /**
     * Returns false, so onCreate sets up the plain toolbar from the layout.
     */
    public boolean setupDrawer(){
        return false;
    }

    /**
     * Has to run after showCoordinates, which is what assigns map.
     */
    private void setupMapClickListener(){
        if(map != null) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    map.clear();
                    map.addMarker(new MarkerOptions()
                            .position(latLng)

                    );

                    StringBuilder unifiedCoordinate = new StringBuilder();
                    // Locale.US keeps a dot as the decimal mark so the comma stays the only
                    // separator; e.g. a tap at 43.50812, 16.44021 becomes "43.51,16.44".
                    String latitude = String.format(Locale.US,"%.2f", latLng.latitude);
                    String longitude = String.format(Locale.US,"%.2f", latLng.longitude);
                    unifiedCoordinate.append(latitude);
                    unifiedCoordinate.append(",");
                    unifiedCoordinate.append(longitude);
                    selectedLocation = unifiedCoordinate.toString();
                    Log.v(logTag, selectedLocation);
                    // Written on every tap, not only on confirm, so each tap while resumed reaches
                    // onSharedPreferenceChanged and requests a sync, and the value stays stored
                    // even if the user leaves without confirming.
                    WeatherUtility.setPreferredLocation(PickLocationActivity.this, selectedLocation);

                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        if (!setupDrawer()) {
            setupToolbar((Toolbar) findViewById(R.id.toolbar));
        }

        String location = WeatherUtility.getPreferredCoordinates(this);
        showCoordinates(location);
        setupMapClickListener();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pick_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_confirm_location:
                // Uses the key MainActivity.onActivityResult looks up; finish returns control
                // there with RESULT_OK.
                Intent passLocation = new Intent().putExtra("pickedLocationExtra", selectedLocation);
                setResult(Activity.RESULT_OK, passLocation);
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so tap-driven syncs only happen while this
        // screen is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // register OnSharedPreferenceChangeListener
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the location key triggers a sync here; other preference changes are ignored.
        if (key.equals(getString(R.string.pref_location_key))) {
            // location changed: reset its status and sync right away
            WeatherUtility.resetLocationStatus(this);
            WeatherSyncAdapter.requestImmediateSync(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, so each time the screen becomes visible counts as a view.
        AnalyticsTracker.sendScreenView(
                getApplication(),
                getString(R.string.analytics_pick_location_screen_name)
        );
    }
}
