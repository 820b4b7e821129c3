/*
 * Maps content URIs to the location and weather tables. A bare table URI reads and writes that one
 * table directly. The weather/<location> and weather/<location>/<date> forms are read-only queries
 * over a join of weather and location, filtered on location_query and date. Writes go through
 * tableOf, so only the two bare table URIs accept insert, update and delete, and any other URI
 * throws UnsupportedOperationException. Each write notifies on the URI it was given.
 */
package belvabex.com.drawerskippermate.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import belvabex.com.drawerskippermate.data.WeatherContract.LocationEntry;
import belvabex.com.drawerskippermate.data.WeatherContract.WeatherEntry;

/**
 * Serves the forecast database under content_authority. Changes are notified on the table's
 * CONTENT_URI, which every cursor of that table watches, so loaders reload.
 */
public class WeatherProvider extends ContentProvider {

    private static final int WEATHER = 100;
    private static final int WEATHER_WITH_LOCATION = 101;
    private static final int WEATHER_WITH_LOCATION_AND_DATE = 102;
    private static final int LOCATION = 300;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH_WEATHER, WEATHER);
        // A single * matches exactly one path segment, so this pattern and the next never match
        // the same URI.
        uriMatcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH_WEATHER + "/*", WEATHER_WITH_LOCATION);
        uriMatcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH_WEATHER + "/*/*", WEATHER_WITH_LOCATION_AND_DATE);
        uriMatcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH_LOCATION, LOCATION);
    }

    /**
     * The join lets queries filter on location.location_query. Both tables have an _id column, so
     * projections must write weather._id.
     */
    private static final String WEATHER_WITH_LOCATION_TABLES =
            "weather INNER JOIN location ON weather.location_id = location._id";

    private WeatherDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new WeatherDbHelper(getContext());
        return true;
    }

    /**
     * Only the two bare table URIs pass; the join forms and unknown URIs throw here.
     */
    private String tableOf(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case WEATHER:
                return WeatherEntry.TABLE_NAME;
            case LOCATION:
                return LocationEntry.TABLE_NAME;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Join queries watch the weather table's CONTENT_URI, because writes to forecast rows
        // notify there and not on the per-location URIs.
        Uri notificationUri = WeatherEntry.CONTENT_URI;
        String table = WEATHER_WITH_LOCATION_TABLES;
        switch (uriMatcher.match(uri)) {
            case WEATHER_WITH_LOCATION:
                // The caller's selection and selectionArgs are replaced, not combined. Path
                // segment 0 is "weather" and segment 1 is the location, so
                // weather/abc?start_date=X binds {"abc", X}. The >= compares dates as text.
                selection = "location_query = ? AND date >= ?";
                selectionArgs = new String[]{uri.getPathSegments().get(1), uri.getQueryParameter(WeatherEntry.START_DATE)};
                break;
            case WEATHER_WITH_LOCATION_AND_DATE:
                selection = "location_query = ? AND date = ?";
                selectionArgs = new String[]{uri.getPathSegments().get(1), uri.getPathSegments().get(2)};
                break;
            default:
                // Bare table URIs keep the caller's selection and are watched on their own URI. An
                // unknown URI throws here, before the database is opened.
                table = tableOf(uri);
                notificationUri = uri;
        }
        Cursor cursor = dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), notificationUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when a row is rejected, for example a duplicate
        // location_query, and the returned URI then ends in -1.
        long id = dbHelper.getWritableDatabase().insert(tableOf(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** All rows in one transaction with one notification, so loaders reload once a sync. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // An empty array writes nothing but still commits, notifies and returns 0.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                // tableOf runs for each row. An unknown URI throws on the first row, so nothing
                // has been written.
                db.insert(tableOf(uri), null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            // If an insert throws before setTransactionSuccessful, endTransaction rolls back every
            // row of the call.
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // This counts rows passed in, not rows stored: a row that insert rejects with -1 is still
        // counted.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table. The notification is sent even when no
        // row matched.
        int rows = dbHelper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }
}
