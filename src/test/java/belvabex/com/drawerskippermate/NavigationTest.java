/*
 * Opens each navigation screen under Robolectric and checks what it shows and stores: the drawer
 * toggle and items in MainActivity, the markers and camera of the map and pick screens, the
 * wind-flow web page and the settings summaries. A screen that an action opens is identified by
 * the class name of the activity it starts. That a screen was shown is detected through GAv4 log
 * entries whose cd= field carries the screen-name string. ForecastTest's placeDevice and
 * syncRequests supply the GPS fix and the sync request count.
 */
package belvabex.com.drawerskippermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import belvabex.com.drawerskippermate.util.WeatherUtility;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static boolean logged(String text) {
        // Matches "cd=", then the name, then a comma, so a name that is only a prefix of the
        // logged one does not match.
        return ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("cd=" + text + ","));
    }

    /** The drawer slides as it is drawn: draws frames until it settles. */
    private static void settle(Activity activity) {
        // A 480 × 800 bitmap gives the decor view something to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the clock about 0.96 s, with a draw after each step so the
        // drawer's slide moves on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point and time count as a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static GoogleMap map(Activity activity, int id) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMap();
    }

    private static LatLng onlyMarker(GoogleMap map) {
        // Fails unless there is exactly one marker, so a tap must move the marker rather than add
        // another.
        assertEquals(1, map.getMarkers().size());
        return map.getMarkers().get(0).getPosition();
    }

    @Test
    public void hamburgerTogglesTheDrawerWhoseItemsOpenTheScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // On MainActivity only the forecast item is marked as current.
        assertTrue(activity.findViewById(R.id.nav_forecast).isActivated());
        assertFalse(activity.findViewById(R.id.nav_map_view).isActivated());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Drops activities started during setup, so each click's started activity is read in turn.
        shadowOf(activity).clearNextStartedActivities();
        // items and screens are matched by index and must keep the same length and order.
        int[] items = {R.id.nav_map_view, R.id.nav_windflows, R.id.nav_settings};
        Class<?>[] screens = {MapLocationActivity.class, WindFlowsActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.nav_forecast).performClick();
        // The forecast item starts nothing, because the forecast is the current screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mapViewShowsThePreferredLocationMovesOnTapAndLocates() {
        // The location is stored before the activity is built, because the map reads it at
        // creation.
        WeatherUtility.setPreferredLocation(context, "43.30,5.37");
        MapLocationActivity activity = Robolectric.buildActivity(MapLocationActivity.class).setup().get();
        GoogleMap map = map(activity, R.id.map);
        assertTrue(activity.findViewById(R.id.nav_map_view).isActivated());
        assertTrue(logged(context.getString(R.string.analytics_map_location_screen_name)));
        assertEquals(2, map.getMapType());
        // The single marker sits exactly on the stored coordinates, and the camera is at zoom 7.
        assertEquals(43.30, onlyMarker(map).latitude, 1e-9);
        assertEquals(5.37, onlyMarker(map).longitude, 1e-9);
        assertEquals(7, map.getCamera().getZoom(), 0);

        View view = activity.getFragmentManager().findFragmentById(R.id.map).getView();
        // A tap at 75% of the width and 25% of the height must land near latitude 45 and longitude
        // 90, within 1 degree either way.
        tap(view, view.getWidth() * 0.75f, view.getHeight() * 0.25f);
        assertEquals(45, onlyMarker(map).latitude, 1);
        assertEquals(90, onlyMarker(map).longitude, 1);

        ForecastTest.placeDevice(context, 48.8584, 2.2945);
        shadowOf(activity).clickMenuItem(R.id.action_locate);
        // After locate, the marker and camera target sit at the raw fix, 48.8584, not at the
        // two-decimal value the forecast stores.
        assertEquals(48.8584, onlyMarker(map).latitude, 1e-9);
        assertEquals(48.8584, map.getCamera().getTarget().latitude, 1e-9);
    }

    @Test
    public void pickedTapIsStoredSyncedAndConfirmed() {
        PickLocationActivity activity = Robolectric.buildActivity(PickLocationActivity.class).setup().get();
        assertTrue(logged(context.getString(R.string.analytics_pick_location_screen_name)));
        assertTrue(activity.getSupportActionBar() != null);
        int syncRequests = ForecastTest.syncRequests(context);

        View view = activity.getFragmentManager().findFragmentById(R.id.map_pick_location).getView();
        // A tap at 25% of the width and 75% of the height; the stored pick is checked by pattern
        // rather than exact value.
        tap(view, view.getWidth() * 0.25f, view.getHeight() * 0.75f);

        String picked = WeatherUtility.getPreferredLocation(context);
        // Two decimals each, with the latitude in the -40s and the longitude in the -90s.
        assertTrue(picked, picked.matches("-4\\d\\.\\d\\d,-9\\d\\.\\d\\d"));
        // The tap also sets the stored location status to -1 and requests a sync.
        assertEquals(-1, WeatherUtility.getLocationStatus(context));
        assertTrue(ForecastTest.syncRequests(context) > syncRequests);
        assertTrue(map(activity, R.id.map_pick_location).getMarkers().size() == 1);

        // Confirming returns the stored pick as the result extra and finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.action_confirm_location);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(picked, shadowOf(activity).getResultIntent().getStringExtra("pickedLocationExtra"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windFlowsLoadTheWindMapAtTheLocation() {
        WeatherUtility.setPreferredLocation(context, "43.30,5.37");
        ActivityController<WindFlowsActivity> controller = Robolectric.buildActivity(WindFlowsActivity.class).setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.webView);

        // The URL puts longitude before latitude, so "43.30,5.37" becomes 5.37,43.30.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("orthographic=5.37,43.30,1000"));
        assertTrue(controller.get().findViewById(R.id.nav_windflows).isActivated());
        assertTrue(logged(context.getString(R.string.analytics_windflow_screen_name)));

        // Back from another app, the same screen shows the map still; it is released at destroy.
        controller.pause().stop().restart().start().resume();
        // Stopping and restarting must not destroy the web view.
        assertFalse(shadowOf(webView).wasDestroyCalled());
        controller.pause().stop().destroy();
        // Only destroy releases it.
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void placeNameTypedInSettingsShowsTheDefaultLocationOnTheMaps() {
        // A place name is stored instead of coordinates.
        WeatherUtility.setPreferredLocation(context, "Marseille");

        // The wind-flow URL and each map screen must still land on longitude 5.37 for this name.
        assertTrue(shadowOf((WebView) Robolectric.buildActivity(WindFlowsActivity.class).setup().get()
                .findViewById(R.id.webView)).getLastLoadedUrl().endsWith("orthographic=5.37,43.30,1000"));
        assertEquals(5.37, onlyMarker(map(Robolectric.buildActivity(MapLocationActivity.class).setup().get(), R.id.map)).longitude, 1e-9);
        assertEquals(5.37, onlyMarker(map(Robolectric.buildActivity(PickLocationActivity.class).setup().get(),
                R.id.map_pick_location)).longitude, 1e-9);
    }

    @Test
    public void settingsSummariseAndStoreTheLocationAndUnits() {
        WeatherUtility.setPreferredLocation(context, "43.30,5.37");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference location = activity.findPreference(context.getString(R.string.pref_location_key));
        ListPreference units = (ListPreference) activity.findPreference(context.getString(R.string.pref_units_key));
        // The location summary is the stored value, unchanged.
        assertEquals("43.30,5.37", location.getSummary());
        assertEquals("Metric", units.getSummary());
        assertTrue(logged(context.getString(R.string.analytics_settings_activity_screen_name)));

        // As the preferences' dialogs do with the user's choice.
        if (units.getOnPreferenceChangeListener().onPreferenceChange(units, "imperial")) {
            units.setValue("imperial");
        }
        // Both the summary and the stored unit follow the accepted value.
        assertEquals("Imperial", units.getSummary());
        assertFalse(WeatherUtility.isMetric(context));
    }
}
