/*
 * Shows the stored preferred coordinates as a marker on a map and lets the user move that marker,
 * either by tapping the map or by locating the device. showCoordinates parses a "lat,lon" string,
 * fetches the map from the layout's fragment and redraws the marker; onCreate and locateUser both
 * go through it. The tap listener is attached only when that first call found a map. Nothing here
 * writes the preferred location, so changes stay on screen only.
 */
package belvabex.com.drawerskippermate;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import belvabex.com.drawerskippermate.base.DrawerBaseActivity;
import belvabex.com.drawerskippermate.location.LocationHelper;
import belvabex.com.drawerskippermate.util.AnalyticsTracker;
import belvabex.com.drawerskippermate.util.WeatherUtility;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

// Shows the preferred location on a map and can move the marker to the device's current location

public class MapLocationActivity extends DrawerBaseActivity {
    /**
     * Set by showCoordinates; stays null when the fragment returns no map, and onCreate then skips
     * the tap listener.
     */
    private GoogleMap map;
    private String logTag = this.getClass().getSimpleName();

    private void showCoordinates(String location) {
        // Expects "lat,lon" with dot decimals, e.g. "43.51,16.44" gives 43.51 and 16.44; a string
        // without a comma or with a non-number part throws before the map is touched.
        String[] coordinates = location.split(",");
        double latitude = Double.parseDouble(coordinates[0]);
        double longitude = Double.parseDouble(coordinates[1]);
        LatLng latLng = new LatLng(latitude, longitude);
        map = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
        if (map == null) {
            Toast.makeText(this, getString(R.string.text_google_maps_unavailable), Toast.LENGTH_LONG).show();
            return;
        }
        map.setMapType(2);

        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(getString(R.string.last_searched_location))
        );

        map.clear();

        // The map ends up with this one untitled marker at the parsed point.
        map.addMarker(new MarkerOptions()
                .position(latLng)
        );

        // Centers on the point at zoom level 7, replacing any earlier camera position.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7));

    }

    private void setupActionBar(){
        android.support.v7.app.ActionBar actionBar = ensureActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Unlike MainActivity.locateUser, the coordinates are not rounded and never stored; Double's
     * string form always uses a dot, so showCoordinates can parse them back. Exceptions from the
     * helper or from showCoordinates end in the toast, and location updates are stopped on both
     * paths.
     */
    private void locateUser(){
        LocationHelper locationHelper = new LocationHelper(getApplicationContext());
        if(locationHelper.isProviderAvailable()){
            try {
                double latitude = locationHelper.getLatitude();
                double longitude = locationHelper.getLongitude();
                StringBuilder unifiedCoordinate = new StringBuilder();
                unifiedCoordinate.append(latitude);
                unifiedCoordinate.append(",");
                unifiedCoordinate.append(longitude);

                showCoordinates(unifiedCoordinate.toString());
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, R.string.text_location_unavailable, Toast.LENGTH_LONG).show();

            } finally {

                locationHelper.stopLocationUpdates();

            }

        } else {
            // Without an available provider the helper's GPS settings dialog is shown and no
            // position is read.
            locationHelper.showGpsSettingsDialog(this);
        }



    }

    @Override
    protected int getCurrentNavItemId() {
        return R.id.nav_map_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        setupActionBar();
        // Read once at creation; later changes to the preference don't move the marker until the
        // activity is created again.
        String location = WeatherUtility.getPreferredCoordinates(this);
        showCoordinates(location);

        if (map != null) {
            // Each tap replaces whatever marker is shown with one at the tapped point; the tap is
            // not saved anywhere.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    map.clear();
                    map.addMarker(new MarkerOptions()
                            .position(latLng)

                    );
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeDrawer();
                break;
            case R.id.action_locate:
                locateUser();
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Sent on every start, so each time the screen becomes visible counts as a view.
        AnalyticsTracker.sendScreenView(
                getApplication(),
                getString(R.string.analytics_map_location_screen_name)
        );


    }
}
