/*
 * Fetches a marine forecast over HTTP as an Android sync adapter, turns it into one row per
 * forecast day, and stores those rows through the content provider. onPerformSync builds the
 * request from the preferred location, reads the whole response into a string and passes it to
 * parseWeatherData. parseWeatherData finds or creates the location row through getLocationId,
 * bulk-inserts the day rows, then deletes rows dated yesterday or earlier. Each outcome is written
 * as an integer location status to the default shared preferences. The static helpers create the
 * sync account on first use, schedule periodic syncs and request immediate ones.
 */
package belvabex.com.drawerskippermate.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncRequest;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import belvabex.com.drawerskippermate.R;
import belvabex.com.drawerskippermate.data.WeatherContract;
import belvabex.com.drawerskippermate.data.WeatherContract.LocationEntry;
import belvabex.com.drawerskippermate.data.WeatherContract.WeatherEntry;
import belvabex.com.drawerskippermate.util.WeatherUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework calls onPerformSync on its own worker thread, so the network and provider calls
 * below block only that thread.
 */
public class WeatherSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Used as the log tag for every message, so each entry carries the runtime class's simple
     * name.
     */
    private final String TAG = this.getClass().getSimpleName();

    public WeatherSyncAdapter(Context context, boolean autoInitialize) { super(context, autoInitialize); }

    /**
     * Builds the display text for tide entry i of the day's first "tides" block, as "type - time".
     * Each call fetches the array again, so callers can ask for indexes 0 to 3 one at a time. A
     * JSONException, such as from a day with fewer than i+1 tide entries, is caught here so one
     * missing tide does not drop the whole day.
     */
    private String formatTide(JSONObject surfForecast, int i) {
        String tideType = null;
        String tideTime = null;
        try {
            JSONObject tideData = surfForecast.getJSONArray("tides").getJSONObject(0).getJSONArray("tide_data").getJSONObject(i);
            tideType = tideData.getString("tide_type");
            tideTime = tideData.getString("tideTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the entry could not be reached, both fields are still null and "-" is stored in place
        // of the tide.
        return ((tideType == null) && (tideTime == null)) ? "-" : tideType + " - " + tideTime;
    }

    /**
     * Runs only when getSyncAccount has just added the account. It schedules the periodic sync,
     * turns on automatic sync for the authority, and asks for a first sync at once so data arrives
     * without waiting a full period.
     */
    private static void setupAccount(Account account, Context context) {

        // 60 * 180 = 10800 seconds, which is three hours between periodic syncs.
        final int SYNC_INTERVAL = 60 * 180;  //minutes * seconds
        // 10800 / 3 = 3600 seconds, so each run may fall anywhere in the last hour of its period.
        final int SYNC_FLEXTIME = SYNC_INTERVAL / 3; // Allow synchronize to occur within each 60 minute interval

        schedulePeriodicSync(context, SYNC_INTERVAL, SYNC_FLEXTIME);
        ContentResolver.setSyncAutomatically(account, context.getString(R.string.content_authority), true);
        requestImmediateSync(context);
    }

    /**
     * Public so other code can force a refresh, for example after the preferred location changes.
     * It goes through getSyncAccount, so the account is created first if it does not exist yet.
     */
    public static void requestImmediateSync(Context context) {
        Bundle b = new Bundle();
        // The expedited and manual extras ask the framework to run this request ahead of queued
        // syncs, even when automatic sync is off.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(getSyncAccount(context), context.getString(R.string.content_authority), b);
    }

    /**
     * Stores the sync outcome under the location-status preference key. Only this class writes it
     * here, with 0 after a parse that completes, 1 on an I/O failure or empty body, 2 or 3 on JSON
     * errors.
     */
    private static void setLocationStatus(Context c, int locationStatus) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(c.getString(R.string.pref_location_status_key), locationStatus);
        // commit writes synchronously, so the status is saved before the sync thread moves on.
        spe.commit();
    }

    /**
     * Registers the recurring sync for the app's account and authority, with both durations given
     * in seconds.
     */
    public static void schedulePeriodicSync(Context context, int syncInterval, int flexTime) {

        Account account = getSyncAccount(context);
        String authority = context.getString(R.string.content_authority);

        // From KitKat on, a SyncRequest carries the flex window. The older addPeriodicSync has no
        // flex parameter, so flexTime is ignored on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SyncRequest request = new SyncRequest.Builder().syncPeriodic(syncInterval, flexTime).setSyncAdapter (account, authority).setExtras(new Bundle()).build(); ContentResolver.requestSync(request);
        } else {
            ContentResolver.addPeriodicSync(account, authority, new Bundle(),syncInterval);
        }
    }

    /**
     * Turns the response text into day rows and writes them to the provider. A JSON failure
     * partway through the loop stops the whole method before the bulk insert, so nothing from that
     * response is stored and the status is set to 3.
     */
    private void parseWeatherData(String forecastJsonStr, String locationQuery) throws JSONException {

        try {

            final String OWM_DATA = "data";
            final String OWM_ALL_DATA = "weather";
            final String OWM_LOCATION_INFO = "request";
            final String OWM_LOCATION_QUERY = "query";
            final String OWM_FORECAST_DATE = "date";
            final String OWM_HOURLY = "hourly";
            final String OWM_DAILY = "astronomy";
            final String OWM_DAILY_SUNRISE = "sunrise";
            final String OWM_DAILY_SUNSET = "sunset";
            final String OWM_AM = "hourly";
            final String OWM_MID = "hourly";
            final String OWM_PM = "hourly";
            final String OWM_SHORT_DESCRIPTION = "weatherDesc";
            final String OWM_SHORT_DESCRIPTION_VALUE = "value";
            final String OWM_MAX_AIRTEMP = "maxtempC";
            final String OWM_WEATHER_CODE = "weatherCode";
            final String OWM_PRECIPITATION_AM = "precipMM";
            final String OWM_PRECIPITATION_PM = "precipMM";
            final String OWM_CLOUD_COVER_AM = "cloudcover";
            final String OWM_CLOUD_COVER_PM = "cloudcover";
            final String OWM_VISIBILITY_AM = "visibility";
            final String OWM_VISIBILITY_PM = "visibility";
            final String OWM_PRESSURE_AM = "pressure";
            final String OWM_PRESSURE_PM = "pressure";
            final String OWM_WINDSPEED_AM = "windspeedKmph";
            final String OWM_WINDSPEED_PM = "windspeedKmph";
            final String OWM_WIND_DIRECTION_AM = "winddir16Point";
            final String OWM_WIND_DIRECTION_PM = "winddir16Point";
            final String OWM_WATER_TEMP_AM = "waterTemp_C";
            final String OWM_WATER_TEMP_PM = "waterTemp_C";
            final String OWM_SWELL_DIRECTION_AM = "swellDir16Point";
            final String OWM_SWELL_DIRECTION_PM = "swellDir16Point";
            final String OWM_SWELL_HEIGHT_AM = "swellHeight_m";
            final String OWM_SWELL_HEIGHT_PM = "swellHeight_m";
            // Every getX call below throws JSONException when its key or index is missing, which
            // sends control to the catch at the end.
            JSONObject rawForecast = new JSONObject(forecastJsonStr);
            JSONArray weatherArray = rawForecast.getJSONObject(OWM_DATA).getJSONArray(OWM_ALL_DATA);
            JSONArray forecastLocationInfo = rawForecast.getJSONObject(OWM_DATA).getJSONArray(OWM_LOCATION_INFO);
            // The first "request" entry echoes back the query the service resolved. Its text is
            // split by WeatherUtility into the two numbers stored with a newly created location.
            String requestQuery = forecastLocationInfo.getJSONObject(0).getString(OWM_LOCATION_QUERY);
            double cordlat = WeatherUtility.parseCoordinate(requestQuery, 1);
            double cordlong = WeatherUtility.parseCoordinate(requestQuery, 2);
            // Rows are linked by the local location id, which is looked up by the query the app
            // sent and not by the echoed one.
            long locationId = getLocationId(locationQuery, cordlat, cordlong);
            String forecastDate;
            String forecastShortDescription;
            int forecastWeatherCode;
            int forecastMaxAirTemp;
            float forecastPrecipationAM;
            float forecastPrecipationPM;
            int forecastCloudCoverAM;
            int forecastCloudCoverPM;
            int forecastVisibilityAM;
            int foreccastVisibilityPM;
            String forecastSunrise;
            String forecastSunset;
            int forecastPressureAM;
            int forecastPressurePM;
            int foreccastWindSpeedAM;
            int foreccastWindSpeedPM;
            String forecastWindDirectionAM;
            String forecastWindDirectionPM;
            int foreccastWaterTempAM;
            int foreccastWaterTempPM;
            String forecastSwellDirectionAM;
            String forecastSwellDirectionPM;
            float forecastSwellHeightAM;
            float forecastSwellHeightPM;
            String forecastLowTideFtAM;
            String forecastHighTideFtAM;
            String forecastLowTideFtPM;
            String forecastHighTideFtPM;
            // Holds one ContentValues per day, so all days can be inserted in a single bulkInsert
            // call.
            Vector<ContentValues> cVVector = new Vector<>(weatherArray.length());
            Time dayTime = new Time();
            dayTime.setToNow();
            int julianStartDay = Time.getJulianDay(System.currentTimeMillis(), dayTime.gmtoff);
            Time weatherTime = new Time();
            // Each element of "weather" is one forecast day, and it becomes exactly one row.
            for (int i = 0; i < weatherArray.length(); i++) {
                JSONObject dayForecast = weatherArray.getJSONObject(i) ;
                // The AM, mid and PM readings are the hourly entries at fixed positions 3, 4 and
                // 5. A day with fewer than six hourly entries throws and ends the parse.
                JSONObject forecastAm = dayForecast.getJSONArray(OWM_AM).getJSONObject(3);
                JSONObject forecastMid = dayForecast.getJSONArray(OWM_MID).getJSONObject(4);
                JSONObject forecastPm = dayForecast.getJSONArray(OWM_PM).getJSONObject(5);
                forecastDate = dayForecast.getString(OWM_FORECAST_DATE);
                Log.i(TAG, "Date: " + forecastDate);
                // The short description comes from the mid entry, while the weather code and all
                // the PM fields come from entry 5.
                forecastShortDescription = forecastMid.getJSONArray(OWM_SHORT_DESCRIPTION).getJSONObject(0).getString(OWM_SHORT_DESCRIPTION_VALUE);
                forecastWeatherCode = forecastPm.getInt(OWM_WEATHER_CODE);
                forecastMaxAirTemp = dayForecast.getInt(OWM_MAX_AIRTEMP);
                // Precipitation and swell height are read as strings and parsed, so a value that
                // is not numeric throws NumberFormatException, which the catch here does not
                // handle.
                forecastPrecipationAM = Float.parseFloat(forecastAm.getString(OWM_PRECIPITATION_AM));
                forecastPrecipationPM = Float.parseFloat(forecastPm.getString(OWM_PRECIPITATION_PM));
                forecastCloudCoverAM = forecastAm.getInt(OWM_CLOUD_COVER_AM);
                forecastCloudCoverPM = forecastPm.getInt(OWM_CLOUD_COVER_PM);
                forecastVisibilityAM = forecastAm.getInt(OWM_VISIBILITY_AM);
                foreccastVisibilityPM = forecastPm.getInt(OWM_VISIBILITY_PM);
                // Sunrise and sunset come from the day's first astronomy entry, not from the
                // hourly data.
                forecastSunrise = dayForecast.getJSONArray(OWM_DAILY).getJSONObject(0).getString(OWM_DAILY_SUNRISE);
                forecastSunset = dayForecast.getJSONArray(OWM_DAILY).getJSONObject(0).getString(OWM_DAILY_SUNSET);
                forecastPressureAM = forecastAm.getInt(OWM_PRESSURE_AM);
                forecastPressurePM = forecastPm.getInt(OWM_PRESSURE_PM);
                foreccastWindSpeedAM = forecastAm.getInt(OWM_WINDSPEED_AM);
                foreccastWindSpeedPM = forecastPm.getInt(OWM_WINDSPEED_PM);
                forecastWindDirectionAM = forecastAm.getString(OWM_WIND_DIRECTION_AM);
                forecastWindDirectionPM = forecastPm.getString(OWM_WIND_DIRECTION_PM);
                foreccastWaterTempAM = forecastAm.getInt(OWM_WATER_TEMP_AM);
                foreccastWaterTempPM = forecastPm.getInt(OWM_WATER_TEMP_PM);
                forecastSwellDirectionAM = forecastAm.getString(OWM_SWELL_DIRECTION_AM);
                forecastSwellDirectionPM = forecastPm.getString(OWM_SWELL_DIRECTION_PM);
                forecastSwellHeightAM = Float.parseFloat(forecastAm.getString(OWM_SWELL_HEIGHT_AM));
                forecastSwellHeightPM = Float.parseFloat(forecastPm.getString(OWM_SWELL_HEIGHT_PM));
                // Tide indexes 0 and 1 fill the AM columns and 2 and 3 fill the PM columns, each
                // read on its own by formatTide.
                forecastLowTideFtAM = formatTide(dayForecast, 0);
                forecastHighTideFtAM = formatTide(dayForecast, 1);
                forecastLowTideFtPM = formatTide(dayForecast,2);
                forecastHighTideFtPM = formatTide(dayForecast,3);
                // The keys must match the provider's weather table column names, since the values
                // are inserted as they are.
                ContentValues weatherValues = new ContentValues();
                weatherValues.put("location_id", locationId);
                weatherValues.put("date", forecastDate);
                weatherValues.put("short_desc", forecastShortDescription);
                weatherValues.put("weather_code", forecastWeatherCode);
                weatherValues.put("max_air_temp", forecastMaxAirTemp);
                weatherValues.put("precipitation_am", forecastPrecipationAM);
                weatherValues.put("precipitation_pm", forecastPrecipationPM);
                weatherValues.put("cloud_cover_am", forecastCloudCoverAM);
                weatherValues.put("cloud_cover_pm", forecastCloudCoverPM);
                weatherValues.put("visibility_am", forecastVisibilityAM);
                weatherValues.put("visibility_pm", foreccastVisibilityPM);
                weatherValues.put("sunrise", forecastSunrise);
                weatherValues.put("sunset", forecastSunset);
                weatherValues.put("pressure_am", forecastPressureAM);
                weatherValues.put("pressure_pm", forecastPressurePM);
                weatherValues.put("wind_speed_am", foreccastWindSpeedAM);
                weatherValues.put("wind_speed_pm", foreccastWindSpeedPM);
                weatherValues.put("wind_direction_am", forecastWindDirectionAM);
                weatherValues.put("wind_direction_pm", forecastWindDirectionPM);
                weatherValues.put("water_temp_am", foreccastWaterTempAM);
                weatherValues.put("water_temp_pm", foreccastWaterTempPM);
                weatherValues.put("swell_direction_am", forecastSwellDirectionAM);
                weatherValues.put("swell_direction_pm", forecastSwellDirectionPM);
                weatherValues.put("swell_height_am", forecastSwellHeightAM);
                weatherValues.put("swell_height_pm", forecastSwellHeightPM);
                weatherValues.put("tide_1_am", forecastLowTideFtAM);
                weatherValues.put("tide_2_am", forecastHighTideFtAM);
                weatherValues.put("tide_1_pm", forecastLowTideFtPM);
                weatherValues.put("tide_2_pm", forecastHighTideFtPM);
                cVVector.add(weatherValues);
                Log.d(TAG, "Forecast Entriess: " + forecastShortDescription + " / " + String.valueOf(forecastWeatherCode) + " / " + forecastDate);
            }
            int inserted = 0;
            // When the response holds no days, nothing is inserted and the delete is skipped, so
            // older rows stay.
            if ( cVVector.size() > 0 ) {
                ContentValues cvArray[] = new ContentValues[cVVector.size()];
                cVVector.toArray(cvArray);
                // bulkInsert returns the count the provider reports, which is logged below.
                inserted = getContext().getContentResolver().bulkInsert(WeatherEntry.CONTENT_URI, cvArray);
                Calendar yesterdayCal = Calendar.getInstance();
                yesterdayCal.add(Calendar.DATE, -1);
                Date yesterday = yesterdayCal.getTime();
                String yesterdayString = WeatherContract.formatDate(yesterday);
                // Removes rows whose date is at or before yesterday, formatted by
                // WeatherContract.formatDate and compared by the provider, so only today and later
                // remain after each sync.
                getContext().getContentResolver().delete(WeatherEntry.CONTENT_URI, "date <= ?", new String[] {yesterdayString});
            }

            Log.d(TAG, "ForecastService completed. " + inserted + " inserted");

            // Reached only when parsing and both provider calls finish without an exception.
            setLocationStatus(getContext(), 0);

        } catch (JSONException e){
            // A parse error is logged and recorded here, not passed up to onPerformSync.
            Log.e(TAG + " Error 521 ", e.getMessage(), e);
            e.printStackTrace();
            setLocationStatus(getContext(), 3);
        }
    }
    /**
     * Returns the app's sync account, adding it to the AccountManager if needed. A null password
     * is taken to mean the account is not registered yet. In that case it is added and
     * setupAccount runs, so the schedule is set only on that first creation.
     */
    public static Account getSyncAccount(Context context) {
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account newAccount = new Account(context.getString(R.string.app_name), context.getString(R.string.sync_account_type));
        if ( null == accountManager.getPassword(newAccount)) {
            // When the account cannot be added, null is returned and callers pass that null to the
            // ContentResolver sync calls.
            if(!accountManager.addAccountExplicitly(newAccount, "", null)) {
                return null; }
            setupAccount(newAccount, context);
        }
        return newAccount;
    }

    /**
     * Called for its side effect only: it makes sure the account exists and, on first creation,
     * that syncing is scheduled.
     */
    public static void initSyncAccount(Context context) { getSyncAccount(context); }

    /**
     * Returns the local row id for a location query, inserting a new location row if none matches.
     * Two syncs for the same query therefore share one location row.
     */
    Long getLocationId(String locationQuery, double cordLat, double cordLong) {
        Cursor locationCursor = getContext().getContentResolver().query(LocationEntry.CONTENT_URI, new String[]{"_id",}, "location_query =?", new String[]{locationQuery}, null);
        long locationId;
        // Only the first matching row is used if the query matches several.
        if (locationCursor.moveToFirst()) {
            int locationColumn = locationCursor.getColumnIndex("_id");
            locationId = locationCursor.getLong(locationColumn);
        } else {
            ContentValues values = new ContentValues();
            values.put("location_query", locationQuery);
            values.put("coord_lat", cordLat);
            values.put("coord_long", cordLong);
            // The id of the new row is read from the last path segment of the URI the provider
            // returns.
            Uri locationUri = getContext().getContentResolver().insert(LocationEntry.CONTENT_URI, values);
            locationId = ContentUris.parseId(locationUri); }
        // The cursor is closed on both branches before the id is returned.
        locationCursor.close();
        return locationId; }

    /**
     * Each sync makes one GET request for the preferred location and passes the body to
     * parseWeatherData. Failures are recorded as a location status instead of being reported
     * through syncResult.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        HttpURLConnection marineJsonConnection = null;
        BufferedReader marineReader = null;
        String marineJsonStr = null;
        String apiKey =  "YOUR_API_KEY";
        Log.d(TAG, "onPerformSync Called.");
        // The location preference decides both the request query and which location row the new
        // forecast rows belong to.
        String locationQuery = WeatherUtility.getPreferredLocation(getContext());
        try {
            final String FORECAST_BASE_URL = "http://api2.worldweatheronline.com/premium/v1/marine.ashx?";
            final String QUERY = "q";
            final String KEY = "key";
            final String FORMAT = "format";
            final String IS_TIDE = "tide";
            // The query asks for JSON output with tide data included, and parseWeatherData depends
            // on both.
            Uri builtUri = Uri.parse(FORECAST_BASE_URL).buildUpon().appendQueryParameter(QUERY, locationQuery).appendQueryParameter(KEY,apiKey).appendQueryParameter(FORMAT, "json").appendQueryParameter(IS_TIDE, "yes").build();
            URL url = new URL(builtUri.toString());
            Log.v(TAG, "Built URI for: " + locationQuery);
            marineJsonConnection = (HttpURLConnection) url.openConnection();
            marineJsonConnection.setRequestMethod("GET");
            marineJsonConnection.connect();
            InputStream inputStream = marineJsonConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            // This path returns without changing the location status, so the previous status stays
            // in preferences.
            if (inputStream == null) {
                Log.e(TAG, "Error 138");
                return; }
            marineReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Lines are joined with "\n" so the whole body reaches the JSON parser as one string.
            while ((line = marineReader.readLine()) != null) {
                buffer.append(line + "\n"); }
            // An empty body is treated like a network failure and gets the same status, 1.
            if (buffer.length() == 0) {
                Log.e(TAG, "Error 153");
                setLocationStatus(getContext(), 1);
                return; }
            marineJsonStr = buffer.toString();
            // parseWeatherData handles its own JSON errors, so on success and on parse failure
            // alike it has already set the status when it returns.
            parseWeatherData(marineJsonStr, locationQuery);
        }catch (IOException e) {
            Log.e(TAG, "Error 161 ", e);
            // Connection, read or URL errors all end here with status 1.
            setLocationStatus(getContext(), 1);
        } catch (JSONException j) {
            Log.e(TAG + "Error 166 ", j.getMessage(), j);
            j.printStackTrace();
            // A JSON error at this level is recorded as status 2, apart from the 3 set inside
            // parseWeatherData.
            setLocationStatus(getContext(), 2);
        } finally {
            // The connection and the reader are released on every path, including the early
            // returns inside the try.
            if (marineJsonConnection != null) { marineJsonConnection.disconnect();
            }
            // A failure while closing is only logged, so it cannot hide the outcome already
            // recorded.
            if (marineReader != null) {
                try {
                    marineReader.close();
                } catch (final IOException e) {
                    Log.e(TAG, "Error closing stream", e); }}}}}
