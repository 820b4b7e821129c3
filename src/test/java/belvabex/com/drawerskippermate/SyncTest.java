/*
 * Runs WeatherSyncAdapter.onPerformSync directly, with a MarineForecastServer started before and
 * stopped after each test. It then checks the rows the adapter writes through the content provider
 * and the location status it stores in preferences. sync sets the preferred location first because
 * the adapter fetches data for that location. The asserted statuses are 0 after a good sync, 3 for
 * a query that is not coordinates, and 1 when the server is stopped.
 */
package belvabex.com.drawerskippermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import belvabex.com.drawerskippermate.data.WeatherContract;
import belvabex.com.drawerskippermate.data.WeatherContract.LocationEntry;
import belvabex.com.drawerskippermate.data.WeatherContract.WeatherEntry;
import belvabex.com.drawerskippermate.sync.WeatherSyncAdapter;
import belvabex.com.drawerskippermate.util.WeatherProjection;
import belvabex.com.drawerskippermate.util.WeatherUtility;

import marine.MarineForecastServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MarineForecastServer server;

    @Before
    public void startServer() throws Exception {
        // Started on the port given by the http.proxyPort system property.
        server = MarineForecastServer.start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void sync(Context context, String location) {
        // The adapter reads the location from preferences, so it must be set before the call.
        WeatherUtility.setPreferredLocation(context, location);
        // Called directly rather than through the sync host, so the sync runs on this thread and
        // finishes before the assertions.
        new WeatherSyncAdapter(context, true).onPerformSync(null, new Bundle(),
                context.getString(R.string.content_authority), null, new SyncResult());
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void syncStoresLocationAndDaysFromTodayAndDropsPastDays() throws Exception {
        ContentValues location = new ContentValues();
        location.put("location_query", "0.00,0.00");
        location.put("coord_lat", 0);
        location.put("coord_long", 0);
        ContentValues pastDay = new ContentValues();
        // A day dated yesterday under another location, which the sync must remove.
        pastDay.put("location_id", Long.parseLong(context.getContentResolver()
                .insert(LocationEntry.CONTENT_URI, location).getLastPathSegment()));
        pastDay.put("date", WeatherContract.formatDate(new Date(System.currentTimeMillis() - 86400000L)));
        context.getContentResolver().insert(WeatherEntry.CONTENT_URI, pastDay);

        sync(context, "43.30,5.37");

        assertEquals(0, WeatherUtility.getLocationStatus(context));
        // The total weather row count equals the server's day count, so yesterday's row is gone.
        assertEquals(MarineForecastServer.DAYS, count(WeatherEntry.CONTENT_URI));
        // No log line may contain "key=".
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).contains("key=")));
        JSONObject day;
        // Fetches the server's response for the same query, so the expected values come from that
        // response.
        try (InputStream in = new URL("http://api2.worldweatheronline.com/premium/v1/marine.ashx?q=43.30,5.37").openStream()) {
            day = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("weather").getJSONObject(0);
        }
        try (Cursor cursor = context.getContentResolver().query(
                WeatherEntry.buildWeatherLocationWithStartDate("43.30,5.37", System.currentTimeMillis()),
                WeatherProjection.FORECAST_COLUMNS, null, null, "date ASC")) {
            assertEquals(MarineForecastServer.DAYS, cursor.getCount());
            cursor.moveToFirst();
            // The first row by ascending date is today and matches the response's first day.
            assertEquals(WeatherContract.formatDate(new Date()), cursor.getString(1));
            assertEquals(day.getString("date"), cursor.getString(1));
            // Column indexes follow WeatherProjection.FORECAST_COLUMNS; the weather code and wind
            // speed come from hourly entry 5, and the maximum temperature from the day itself.
            JSONObject afternoon = day.getJSONArray("hourly").getJSONObject(5);
            assertEquals(afternoon.getInt("weatherCode"), cursor.getInt(3));
            assertEquals(day.getInt("maxtempC"), cursor.getInt(4));
            assertEquals(afternoon.getInt("windspeedKmph"), cursor.getInt(16));
            JSONObject lastTide = day.getJSONArray("tides").getJSONObject(0).getJSONArray("tide_data").getJSONObject(3);
            // The tide column holds the fourth tide entry as "type - time".
            assertEquals(lastTide.getString("tide_type") + " - " + lastTide.getString("tideTime"), cursor.getString(28));
        }
        try (Cursor cursor = context.getContentResolver().query(LocationEntry.CONTENT_URI,
                new String[]{"coord_lat", "coord_long"}, "location_query = ?", new String[]{"43.30,5.37"}, null)) {
            cursor.moveToFirst();
            // The stored coordinates are those of the query string itself.
            assertEquals(43.30, cursor.getDouble(0), 1e-9);
            assertEquals(5.37, cursor.getDouble(1), 1e-9);
        }
    }

    @Test
    public void secondSyncOfALocationReplacesItsRows() {
        sync(context, "-33.87,151.21");
        // A second sync of the same location must replace its rows rather than add to them: one
        // location row instead of two, and DAYS weather rows instead of twice that many.
        sync(context, "-33.87,151.21");

        assertEquals(1, count(LocationEntry.CONTENT_URI));
        assertEquals(MarineForecastServer.DAYS, count(WeatherEntry.CONTENT_URI));
    }

    @Test
    public void queryThatIsNotCoordinatesStoresNothingAndMarksTheLocationInvalid() {
        // A place name is rejected before anything is stored.
        sync(context, "Marseille");

        assertEquals(3, WeatherUtility.getLocationStatus(context));
        assertEquals(0, count(LocationEntry.CONTENT_URI));
        assertEquals(0, count(WeatherEntry.CONTENT_URI));
    }

    @Test
    public void serverDownMarksTheServerDown() {
        // The server is stopped before the sync, so the sync's fetch fails.
        server.stop();

        sync(context, "43.30,5.37");

        assertEquals(1, WeatherUtility.getLocationStatus(context));
    }
}
