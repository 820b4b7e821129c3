/*
 * Shows a swipeable set of forecast pages for the preferred location and keeps them in step with
 * that preference. A CursorLoader built in onCreateLoader feeds handleCursor, which hands each
 * cursor to the pager adapter and, after a delay, shows an explanatory empty view when nothing
 * came back. locateUser and PickLocationActivity (through onActivityResult) both end in
 * reloadCoordinates, as do onResume and changes to the location status preference.
 * reloadCoordinates compares the stored preference with the location field, requests a sync only
 * when they differ, and always restarts loader 0.
 */
package belvabex.com.drawerskippermate;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import belvabex.com.drawerskippermate.base.DrawerBaseActivity;
import belvabex.com.drawerskippermate.data.WeatherContract;
import belvabex.com.drawerskippermate.dialog.SetCoordinatesDialog;
import belvabex.com.drawerskippermate.location.LocationHelper;
import belvabex.com.drawerskippermate.pager.DepthPageTransformer;
import belvabex.com.drawerskippermate.pager.WeatherPagerAdapter;
import belvabex.com.drawerskippermate.sync.WeatherSyncAdapter;
import belvabex.com.drawerskippermate.util.AnalyticsTracker;
import belvabex.com.drawerskippermate.util.WeatherProjection;
import belvabex.com.drawerskippermate.util.WeatherUtility;

import java.util.Locale;

/**
 * Main Activity of the Application
 */
public class MainActivity extends DrawerBaseActivity implements
        LoaderManager.LoaderCallbacks, SharedPreferences.OnSharedPreferenceChangeListener {
    private final String logTag = getClass().getSimpleName();

    private final int pageCount = 3;
    private Typeface typeface;
    private WeatherPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Being a final field with a constant value, it can serve as the case label in
     * onRequestPermissionsResult; requestLocationPermission sends the same value.
     */
    private final int permissionRequestCode = 4;
    /**
     * Last location the pages were loaded for; reloadCoordinates compares it with the stored
     * preference to decide whether a new sync is needed.
     */
    private String location;
    private String layoutMode = "array"; // default
    /**
     * Counts empty loads; a load with rows sets it back to 0, which cancels the message that
     * handleCursor's delayed task would otherwise show.
     */
    private int emptyLoadCount = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Deliberately does not save any instance state.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only the fine-location request raised by requestLocationPermission is handled; a grant
        // needs no action and a denial is only logged.
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                // permission granted, nothing more to do
                {
                } else {
                    Log.i(logTag, "PERMISSION ACCESS FINE LOCATION DENIED");
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Base_Theme); // set before super.onCreate
        super.onCreate(savedInstanceState);
        // Loader id 0 is the one reloadCoordinates restarts; its results reach onLoadFinished and
        // then handleCursor.
        getLoaderManager().initLoader(0, null, this);
        setContentView(R.layout.activity_main);
        // Seeds the field that reloadCoordinates compares against, so the first onResume finds no
        // change and only restarts the loader instead of syncing.
        location = WeatherUtility.getPreferredLocation(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        setupActionBar();
        requestLocationPermission();
        // Starts with no cursor; pages are filled through swapCursor once the loader delivers.
        pagerAdapter = new WeatherPagerAdapter(this, getFragmentManager(), null);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // DepthPageTransformer
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        PagerTitleStrip pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setTitleTypeface(pagerTitleStrip, typeface);
        WeatherSyncAdapter.initSyncAccount(this);


    } // end of onCreate

    /**
     * Called from onLoadFinished with the loaded data
     *
     * @param loader     Loader that produced the data
     * @param cursorData Cursor containing weather forecasts data
     */
    public void handleCursor(Loader<Cursor> loader, Cursor cursorData) {
        // Each load first hides the empty view, so a load that follows an empty one clears an
        // earlier message.
        final View emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        // Every load goes to the pager, an empty one too: the loader closes the cursor it replaces.
        pagerAdapter.swapCursor(cursorData);
        // the cursor has data
        if (cursorData.moveToFirst()) {
            emptyLoadCount = 0;
            Log.e(logTag, "onLoadFinished Cursor valid");
        }
        // the cursor is empty: show the empty message after a delay
        if (!cursorData.moveToFirst() || cursorData.getCount() == 0) {
            Log.e(logTag, "onLoadFinished Cursor NOT valid");
            emptyLoadCount++;

            // The count is read when the task runs 4000 ms later, so a load with rows arriving in
            // the meantime resets it to 0 and the message stays hidden.
            emptyView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(emptyLoadCount >= 1){
                        showEmptyMessage();
                    }


                }
            }, 4000);
        }
    }

    /**
     * Creates the loader for the forecasts of the preferred location
     *
     * @param id Identifier of the loader
     * @return Loader of the forecasts from now on, sorted by date
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds the query from the preference at call time, not from the location field, with the
        // current time as start date, so each restartLoader picks up the latest location and
        // leaves out past forecasts; rows come back in ascending date order. The id and args are
        // not used.
        Uri weatherForLocationUri = WeatherContract.WeatherEntry.buildWeatherLocationWithStartDate(
                WeatherUtility.getPreferredLocation(this), System.currentTimeMillis());
        Log.d(logTag, "onCreateLoader CALLED");
        return new CursorLoader(this, weatherForLocationUri, WeatherProjection.LOCATION_COLUMNS,
                null, null, "date ASC");
    }

    /* Create options menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so the pages stop reading data the loader no longer provides.
        pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeDrawer();
                Log.d(logTag, " Home Clicked !");
                break;
            case R.id.action_set_coordinates:
                showSetCoordinatesDialog();
                break;
            case R.id.action_locate:
                locateUser();
                break;
            case R.id.action_pick_coordinates:
                startPickLocation();
                break;
            default:
                // Unhandled items go to DrawerBaseActivity; handled ones fall through to return
                // true.
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so preference changes are only handled while
        // this activity is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setElevation(0f);
            }


        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        String cachedLocation = WeatherUtility.getPreferredLocation(this);
        // This check only logs; reloadCoordinates below repeats the comparison and does the
        // resetting and syncing.
        if (cachedLocation != null && !cachedLocation.equals(location)) {

            Log.e(logTag,"RELOADED");

        }
        // Also rebuilds the pages, so that units changed in Settings show.
        reloadCoordinates();
        super.onResume();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts to the location status key, not the location itself; when the stored location is
        // unchanged, reloadCoordinates only restarts the loader, so the pages and any empty
        // message are rebuilt against the new status.
        if (key.equals(getString(R.string.pref_location_status_key))) {
            reloadCoordinates();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * The menu icon replaces the up arrow; tapping it arrives as android.R.id.home in
     * onOptionsItemSelected.
     */
    private void setupActionBar(){
        android.support.v7.app.ActionBar actionBar = ensureActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Starts from "download failed" over "select a valid location" and lets the stored location
     * status adjust them: statuses 1 and 2 replace only the detail text, 3 replaces only the main
     * text.
     */
    private void showEmptyMessage() {

        int detailTextResource = R.string.text_select_valid_location;
        int mainTextResource = R.string.text_download_failed;

        View emptyWeatherView = findViewById(R.id.empty_view);
        emptyWeatherView.setVisibility(View.VISIBLE);

        if (emptyWeatherView != null) {
            TextView mainTextView = (TextView) emptyWeatherView.findViewById(R.id.failed_main_message_textView);
            TextView detailTextView = (TextView) emptyWeatherView.findViewById(R.id.empty_view_detailed_message);

            if (emptyWeatherView != null && detailTextView != null) {
                int locationStatus = WeatherUtility.getLocationStatus(this);
                switch (locationStatus) {
                    case 1: { // server down
                        detailTextResource = R.string.text_server_down;
                        break;
                    }
                    case 2: { // server error
                        detailTextResource = R.string.text_server_error;
                        break;
                    }
                    case 3: { // invalid location
                        mainTextResource = R.string.text_invalid_location;
                        break;
                    }

                    default: // unknown status

                        // Any other status: with no network the detail becomes the network error
                        // and the main text stays "download failed"; with a network the main text
                        // becomes invalid location and the detail keeps its default.
                        if (!WeatherUtility.isNetworkAvailable(this)) {
                            detailTextResource = R.string.text_network_error;
                            break;
                        }

                        mainTextResource = R.string.text_invalid_location;

                }

                mainTextView.setText(mainTextResource);
                detailTextView.setText(detailTextResource);
            }

        }
    }

    // Ask for fine location access if it has not been granted yet.
    public void requestLocationPermission(){

        // Runs on each onCreate; when access is already granted nothing is asked, otherwise the
        // answer comes back to onRequestPermissionsResult under permissionRequestCode.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);

        }



    }

    /**
     * Stores the device's position as the preferred location and reloads; the location field still
     * holds the old value, so reloadCoordinates sees the change, resets the status and syncs.
     */
    private void locateUser() {

        LocationHelper locationHelper = new LocationHelper(this);

        if (locationHelper.isProviderAvailable()) {
            try {
                double latitude = locationHelper.getLatitude();
                double longitude = locationHelper.getLongitude();
                String unifiedCoordinates;
                // Locale.US keeps a dot as decimal mark so the comma only separates the two
                // values; e.g. 43.50812 and 16.44021 give "43.51,16.44".
                unifiedCoordinates = String.format(Locale.US,"%.2f", latitude) + "," +
                        String.format(Locale.US, "%.2f", longitude);
                WeatherUtility.setPreferredLocation(this, unifiedCoordinates);
                Log.v(logTag, unifiedCoordinates);

                // track user's current location
                AnalyticsTracker.sendEvent(
                        getApplication(),
                        getString(R.string.analytics_coord_category),
                        getString(R.string.analytics_coord_action),
                        unifiedCoordinates
                );

                reloadCoordinates();

            } catch (Exception e) {
                // Any exception from reading or storing the coordinates ends here with a toast; if
                // it came before setPreferredLocation, the stored location is left as it was.
                e.printStackTrace();
                Toast.makeText(this, R.string.text_location_unavailable, Toast.LENGTH_LONG).show();

            } finally {
                // Runs after success and failure alike, so location updates stop in either case.
                locationHelper.stopLocationUpdates();
            }

        } else {
            // No position is read or stored on this path.
            locationHelper.showGpsSettingsDialog(this);
        }


    }

    private void startPickLocation() {
        Intent getPickedLocationIntent = new Intent(this, PickLocationActivity.class);
        // onActivityResult only acts on this request code, so the two values must stay equal.
        startActivityForResult(getPickedLocationIntent, 1154);
    }
// Get the activity result and reload the data after the user returns to the main activity
    @Override
    protected void onActivityResult(int requestCode, int requestResultCode, Intent intent) {

        // Only RESULT_OK with data from the pick request is used; a cancel from any request only
        // shows a toast, and other results are ignored.
        if (intent != null && requestResultCode == Activity.RESULT_OK && requestCode == 1154) {

            String passedLocation = intent.getStringExtra("pickedLocationExtra");
            // track the location picked from the map
            AnalyticsTracker.sendEvent(
                    getApplication(),
                    getString(R.string.analytics_picked_coord_from_map_category),
                    getString(R.string.analytics_picked_coord_from_map_action),
                    passedLocation
            );

            // With the field set to the picked value, reloadCoordinates starts no second sync when
            // the stored preference already equals it, as PickLocationActivity writes it on each
            // tap; the loader is restarted either way.
            this.location = passedLocation;
            reloadCoordinates();

        } else if (requestResultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(this, R.string.text_retrieve_data_failed, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Example: field "43.51,16.44" and stored "45.00,13.00" reset the status, request a sync and
     * move the field to "45.00,13.00"; a second call then finds them equal and only restarts the
     * loader. A null preference never triggers a sync.
     */
    private void reloadCoordinates() {
        String cachedLocation = WeatherUtility.getPreferredLocation(this);
        if (cachedLocation != null && !cachedLocation.equals(location)) {
            WeatherUtility.resetLocationStatus(this);
            syncData();
            location = cachedLocation;
        }

        // Always restarted, so onCreateLoader rebuilds the query with the current location and
        // time even when no sync was needed.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void showSetCoordinatesDialog() {
        SetCoordinatesDialog setCoordinatesDialog = SetCoordinatesDialog.newInstance();
        setCoordinatesDialog.show(getFragmentManager(), "SetCoordDialogFragment");
    }

    private void syncData() {
        WeatherSyncAdapter.requestImmediateSync(this);
    }

    @Override
    protected int getCurrentNavItemId() {
        // Tells DrawerBaseActivity which navigation item belongs to this screen.
        return R.id.nav_forecast;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

}
