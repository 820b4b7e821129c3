/*
 * Drives MainActivity's forecast pages under Robolectric, writing weather rows straight into the
 * content provider so that no real sync runs. storeDays plays the sync's part, placeDevice
 * supplies the GPS fix, and syncRequests counts what the app asks of the sync host. Pages load
 * through loaders off the main thread, so every check waits with idleUntil, which pumps the main
 * looper until a condition holds. loadedPage identifies a page by the date at the end of its
 * fragment's URI argument and by a filled temperature field, and page and pagesShow build on it.
 */
package belvabex.com.drawerskippermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import belvabex.com.drawerskippermate.data.WeatherContract;
import belvabex.com.drawerskippermate.data.WeatherContract.LocationEntry;
import belvabex.com.drawerskippermate.data.WeatherContract.WeatherEntry;
import belvabex.com.drawerskippermate.sync.WeatherSyncAdapter;
import belvabex.com.drawerskippermate.util.WeatherUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
    /**
     * The Robolectric application, whose content provider, preferences and system services are
     * what the app under test reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Loaders load on background threads: runs the main looper until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 passes, each an idle of the main looper plus a 10 ms sleep, so roughly 3 s;
        // a condition that already holds costs no pass at all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after the last pass.
        assertTrue(condition.getAsBoolean());
    }

    /** Stores one day a weather code from today on for the location, as a sync would. */
    static void storeDays(Context context, String location, int... weatherCodes) {
        ContentValues locationValues = new ContentValues();
        locationValues.put("location_query", location);
        locationValues.put("coord_lat", 0);
        locationValues.put("coord_long", 0);
        // The new location's row ID is the last path segment of the URI that insert returns, and
        // each day row refers to it.
        long locationId = Long.parseLong(context.getContentResolver()
                .insert(LocationEntry.CONTENT_URI, locationValues).getLastPathSegment());
        for (int i = 0; i < weatherCodes.length; i++) {
            ContentValues day = new ContentValues();
            day.put("location_id", locationId);
            // Day i is dated i whole days (86400000 ms each) after now, so the codes 113, 302 and
            // 999 land on today, tomorrow and the day after, in the order the pager shows them.
            day.put("date", WeatherContract.formatDate(new Date(System.currentTimeMillis() + i * 86400000L)));
            day.put("weather_code", weatherCodes[i]);
            // Fixed values that the units test expects as 20 °C, 30 km/h and 1.5 m, or as their
            // imperial conversions.
            day.put("max_air_temp", 20);
            day.put("wind_speed_am", 30);
            day.put("swell_height_am", 1.5f);
            context.getContentResolver().insert(WeatherEntry.CONTENT_URI, day);
        }
    }

    /** GPS on, at the location. */
    static void placeDevice(Context context, double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled so that the app accepts a last known fix from it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Syncs requested of the host so far. */
    static int syncRequests(Context context) {
        // Reads the shadow's request counter for the app's sync account and authority; tests take
        // it before an action and expect it to have grown after.
        return ShadowContentResolver.getStatus(WeatherSyncAdapter.getSyncAccount(context),
                context.getString(R.string.content_authority)).syncRequests;
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** The view of the page at the position once its fragment shows a day, else null. */
    private static View loadedPage(Activity activity, int position) {
        // Uses the same date arithmetic as storeDays, so position 0 matches the row stored first.
        String date = WeatherContract.formatDate(new Date(System.currentTimeMillis() + position * 86400000L));
        // The pager keeps neighbouring pages' fragments alive, so the date ending each fragment's
        // URI argument picks out the one for this position.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (fragment instanceof DayForecastFragment && view != null
                    && fragment.getArguments().getString(DayForecastFragment.uriKey).endsWith(date)
                    && text(view, R.id.top_card_temperature_textView).length() > 0) {
                return view;
            }
        }
        return null;
    }

    private static View page(Activity activity, int position) throws InterruptedException {
        // Passing false jumps straight to the page without the scroll animation.
        pager(activity).setCurrentItem(position, false);
        idleUntil(() -> loadedPage(activity, position) != null);
        return loadedPage(activity, position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The location of the loaded pages, from their day's URI. */
    private static boolean pagesShow(Activity activity, String location) {
        // findFragmentById returns a fragment in the pager container; every page of one load
        // belongs to the same location, so checking one page is enough.
        Fragment first = activity.getFragmentManager().findFragmentById(R.id.pager);
        return first != null && first.getArguments().getString(DayForecastFragment.uriKey)
                .contains(WeatherEntry.buildWeatherLocationWithDate(location, "").getEncodedPath());
    }

    @Test
    public void pagesShowEachStoredDayInTheChosenUnits() throws Exception {
        // Three days for the preferred location, so the pager should end up with exactly three
        // pages.
        storeDays(context, WeatherUtility.getPreferredLocation(context), 113, 302, 999);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The adapter's count changes only once the loader delivers, hence the wait.
        idleUntil(() -> pager(activity).getAdapter().getCount() == 3);
        assertNotEquals(pager(activity).getAdapter().getPageTitle(0), pager(activity).getAdapter().getPageTitle(1));
        // Pages are visited out of order, so the checks do not depend on which page happened to
        // load first.
        assertEquals("Rain", text(page(activity, 1), R.id.top_card_description_textView));
        assertEquals("Partly cloudy", text(page(activity, 2), R.id.top_card_description_textView));
        View first = page(activity, 0);
        assertEquals("Clear", text(first, R.id.top_card_description_textView));
        assertEquals("20 °C", text(first, R.id.top_card_temperature_textView));
        assertEquals("30 km/h", text(first, R.id.wind_speed_AM_value));
        assertEquals("1.5 m", text(first, R.id.swell_height_AM_value));

        // Units changed in Settings show once the forecast is back.
        controller.pause().stop();
        // The preference is written while the activity is stopped, as Settings would write it, so
        // the change is picked up only through the restart below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_units_key), context.getString(R.string.pref_units_imperial)).commit();
        controller.start().resume();
        // 20 °C becomes 68 °F (20 × 9/5 + 32); the wait is on that value because the page redraws
        // asynchronously after resume.
        idleUntil(() -> loadedPage(activity, 0) != null
                && text(loadedPage(activity, 0), R.id.top_card_temperature_textView).equals("68 °F"));
        first = loadedPage(activity, 0);
        // 30 km/h is about 18.6 mph, shown rounded to 19; 1.5 m is about 4.92 ft, shown as 4.9.
        assertEquals("19 mph", text(first, R.id.wind_speed_AM_value));
        assertEquals("4.9 ft", text(first, R.id.swell_height_AM_value));
    }

    @Test
    public void locationChangedAwayEmptiesThePagesThenShowsItsSyncedDays() throws Exception {
        storeDays(context, WeatherUtility.getPreferredLocation(context), 113);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> pager(controller.get()).getAdapter().getCount() == 1);
        // The baseline is taken after startup, because the app may already request a sync as it
        // starts.
        int syncRequests = syncRequests(context);

        controller.pause().stop();
        // Changing the location while the activity is stopped must, on resume, both request a sync
        // and drop the old location's pages.
        WeatherUtility.setPreferredLocation(context, "-33.87,151.21");
        controller.start().resume();
        assertTrue(syncRequests(context) > syncRequests);
        // No rows exist yet for the new location, so the pager empties.
        idleUntil(() -> pager(controller.get()).getAdapter().getCount() == 0);
        // Rows that arrive later, as from the requested sync, must show without any further
        // action.
        storeDays(context, "-33.87,151.21", 113);
        idleUntil(() -> pagesShow(controller.get(), "-33.87,151.21"));
    }

    private String emptyMessage(int status, boolean network) throws Exception {
        // Status and network are set before the activity is built, so its first load sees them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.pref_location_status_key), status).commit();
        // With network true the active network info is left as it is; with false it is cleared and
        // stays cleared for later calls in the same test, so the no-network case must run last.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(network ? ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() : null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View emptyView = activity.findViewById(R.id.empty_view);
        idleUntil(() -> {
            // Each pass moves the main looper's clock 4 s forward, letting any delayed showing of
            // the empty view run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            return emptyView.getVisibility() == View.VISIBLE;
        });
        // Joins the main and detailed messages as "main / detail", so a single assertion covers
        // both.
        return text(emptyView, R.id.failed_main_message_textView) + " / " + text(emptyView, R.id.empty_view_detailed_message);
    }

    @Test
    public void emptyViewTellsWhyByLocationStatusAndNetwork() throws Exception {
        // Status 1 with network gives the server-down text, status 3 the invalid-location text,
        // and status -1 without network the no-connection text.
        assertEquals("Forecast download failed / The forecast server is down", emptyMessage(1, true));
        assertEquals("Invalid location / Select a valid location", emptyMessage(3, true));
        assertEquals("Forecast download failed / No network connection", emptyMessage(-1, false));
    }

    @Test
    public void locateMeStoresTheDeviceLocationAndReloadsForIt() throws Exception {
        // Rows for the rounded device location are stored first, so the reload has days to show.
        storeDays(context, "48.86,2.29", 113);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fix is placed after setup, so only the menu action reads it.
        placeDevice(context, 48.8584, 2.2945);
        int syncRequests = syncRequests(context);

        shadowOf(activity).clickMenuItem(R.id.action_locate);

        // The stored location is the fix rounded to two decimals: 48.8584 gives 48.86 and 2.2945
        // gives 2.29.
        assertEquals("48.86,2.29", WeatherUtility.getPreferredLocation(context));
        // The locate action must also leave a GAv4 log entry carrying the new location in its el=
        // field.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("el=48.86,2.29,")));
        assertTrue(syncRequests(context) > syncRequests);
        idleUntil(() -> pagesShow(activity, "48.86,2.29"));
    }

    @Test
    public void locateMeWithoutProviderOffersTheLocationSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the app has to ask the user to enable location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        shadowOf(activity).clickMenuItem(R.id.action_locate);
        // Discards anything the click itself started, so the next started activity is the one the
        // dialog's button starts.
        shadowOf(activity).clearNextStartedActivities();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.text_enable_location), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button's handler posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    private AlertDialog typeCoordinates(MainActivity activity, String latitude, String longitude) {
        shadowOf(activity).clickMenuItem(R.id.action_set_coordinates);
        // Lets the dialog show before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.latitude_editText)).setText(latitude);
        ((EditText) dialog.findViewById(R.id.longitude_editText)).setText(longitude);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button's handler posts, so the preference and any toast are set
        // by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void typedCoordinatesBecomeTheLocationAndBadOnesStoreNothing() throws Exception {
        storeDays(context, "-33.87,151.21", 113);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // An empty latitude is refused: the preference keeps its default and the invalid-location
        // toast shows.
        typeCoordinates(activity, "", "151.2093");
        assertEquals(context.getString(R.string.pref_location_default), WeatherUtility.getPreferredLocation(context));
        assertEquals(context.getString(R.string.text_invalid_location), ShadowToast.getTextOfLatestToast());

        typeCoordinates(activity, "-33.8688", "151.2093");
        // -33.8688 and 151.2093 are stored rounded to two decimals.
        assertEquals("-33.87,151.21", WeatherUtility.getPreferredLocation(context));
        idleUntil(() -> pagesShow(activity, "-33.87,151.21"));
    }

    @Test
    public void pickedLocationReloadsAndCancelledPickSaysNoneWasPicked() throws Exception {
        storeDays(context, "-33.87,151.21", 113);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_pick_coordinates);
        // The menu item must start the picker for a result; its intent is reused below to hand
        // results back to the activity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickLocationActivity.class.getName(), pick.getComponent().getClassName());

        // A cancelled pick with no data must show the retrieve-failed toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.text_retrieve_data_failed), ShadowToast.getTextOfLatestToast());

        // The picker stores each tapped location itself.
        WeatherUtility.setPreferredLocation(context, "-33.87,151.21");
        // The result carries the picked location under the extra key pickedLocationExtra.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pickedLocationExtra", "-33.87,151.21"));
        // Handling the result logs the location and reloads the pages for it.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("el=-33.87,151.21,")));
        idleUntil(() -> pagesShow(activity, "-33.87,151.21"));
    }
}
