package belvabex.com.drawerskippermate.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tables and URIs of the forecast store. Dates are stored as yyyy-MM-dd, the form of the
 * server's dates, so they compare and sort as text.
 */
public class WeatherContract {

    // Must match the content_authority string resource, which the manifest and sync adapter use.
    public static final String CONTENT_AUTHORITY = "belvabex.com.drawerskippermate";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_WEATHER = "weather";
    public static final String PATH_LOCATION = "location";

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static final class LocationEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOCATION).build();
        public static final String TABLE_NAME = "location";
    }

    public static final class WeatherEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_WEATHER).build();
        public static final String TABLE_NAME = "weather";
        public static final String START_DATE = "start_date";

        /** Days of the location from the day of startDate (milliseconds) on. */
        public static Uri buildWeatherLocationWithStartDate(String location, long startDate) {
            return CONTENT_URI.buildUpon().appendPath(location)
                    .appendQueryParameter(START_DATE, formatDate(new Date(startDate))).build();
        }

        /** The single day of the location on date (yyyy-MM-dd). */
        public static Uri buildWeatherLocationWithDate(String location, String date) {
            return CONTENT_URI.buildUpon().appendPath(location).appendPath(date).build();
        }
    }
}
