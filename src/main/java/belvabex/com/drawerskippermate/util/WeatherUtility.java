package belvabex.com.drawerskippermate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import belvabex.com.drawerskippermate.R;

import org.json.JSONException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Preferences and formatting shared by the screens and the sync adapter. Values are stored as the
 * server gives them: Celsius, millimetres, kilometres, km/h and metres.
 */
public class WeatherUtility {

    /** Not one of the statuses 0 to 3 that a sync sets: the location has not been synced yet. */
    private static final int LOCATION_STATUS_UNKNOWN = -1;
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPreferredLocation(Context context) {
        return preferences(context).getString(context.getString(R.string.pref_location_key),
                context.getString(R.string.pref_location_default));
    }

    /**
     * The preferred location when it is "lat,lon", else pref_location_default: a place name typed
     * in Settings has no coordinates for the maps to show.
     */
    public static String getPreferredCoordinates(Context context) {
        String location = getPreferredLocation(context);
        return location.matches("\\s*" + NUMBER + "\\s*,\\s*" + NUMBER + "\\s*") ? location
                : context.getString(R.string.pref_location_default);
    }

    public static void setPreferredLocation(Context context, String location) {
        preferences(context).edit().putString(context.getString(R.string.pref_location_key), location).apply();
    }

    public static int getLocationStatus(Context context) {
        return preferences(context).getInt(context.getString(R.string.pref_location_status_key), LOCATION_STATUS_UNKNOWN);
    }

    public static void resetLocationStatus(Context context) {
        preferences(context).edit().putInt(context.getString(R.string.pref_location_status_key), LOCATION_STATUS_UNKNOWN).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isMetric(Context context) {
        String metric = context.getString(R.string.pref_units_metric);
        return metric.equals(preferences(context).getString(context.getString(R.string.pref_units_key), metric));
    }

    public static String formatTemperature(Context context, int celsius, boolean isMetric) {
        return isMetric ? context.getString(R.string.format_temperature_metric, celsius)
                : context.getString(R.string.format_temperature_imperial, Math.round(celsius * 1.8f + 32));
    }

    public static String formatPrecipitation(Context context, float millimetres, boolean isMetric) {
        return isMetric ? context.getString(R.string.format_precipitation_metric, millimetres)
                : context.getString(R.string.format_precipitation_imperial, millimetres / 25.4f);
    }

    public static String formatVisibility(Context context, int kilometres, boolean isMetric) {
        return isMetric ? context.getString(R.string.format_visibility_metric, kilometres)
                : context.getString(R.string.format_visibility_imperial, Math.round(kilometres / 1.609344f));
    }

    public static String formatWindSpeed(Context context, int kilometresPerHour, boolean isMetric) {
        return isMetric ? context.getString(R.string.format_wind_speed_metric, kilometresPerHour)
                : context.getString(R.string.format_wind_speed_imperial, Math.round(kilometresPerHour / 1.609344f));
    }

    public static String formatHeight(Context context, float metres, boolean isMetric) {
        return isMetric ? context.getString(R.string.format_height_metric, metres)
                : context.getString(R.string.format_height_imperial, metres * 3.28084f);
    }

    /**
     * The n-th number (from 1) in the server's request query, such as "Lat 43.30 and Lon 5.37".
     * A query with fewer numbers is an answer without coordinates, hence a JSONException.
     */
    public static double parseCoordinate(String query, int n) throws JSONException {
        Matcher matcher = NUMBER.matcher(query);
        for (int i = 0; i < n; i++) {
            if (!matcher.find()) {
                throw new JSONException("No number " + n + " in " + query);
            }
        }
        return Double.parseDouble(matcher.group());
    }
}
