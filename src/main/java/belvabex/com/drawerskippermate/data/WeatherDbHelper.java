/*
 * Creates the location and weather tables the first time the database is opened, and drops and
 * recreates both when DATABASE_VERSION changes. A weather row points to its location row through
 * location_id. UNIQUE (location_id, date) with ON CONFLICT REPLACE makes a repeated location and
 * date overwrite the row instead of failing or adding a second one.
 */
package belvabex.com.drawerskippermate.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The forecast database: one location row per query, one weather row per location and date.
 * A day synced again replaces its row.
 */
public class WeatherDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which discards every
     * stored row.
     */
    private static final int DATABASE_VERSION = 1;
    static final String DATABASE_NAME = "weather.db";

    public WeatherDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // location_query is UNIQUE, so a second row with the same query is rejected rather than
        // stored twice.
        db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " location_query TEXT UNIQUE NOT NULL, coord_lat REAL NOT NULL, coord_long REAL NOT NULL)");
        // REPLACE deletes the older row with the same location_id and date, then inserts the new
        // one.
        db.execSQL("CREATE TABLE weather (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " location_id INTEGER NOT NULL REFERENCES location (_id), date TEXT NOT NULL,"
                + " short_desc TEXT, weather_code INTEGER, max_air_temp INTEGER,"
                + " precipitation_am REAL, precipitation_pm REAL, cloud_cover_am INTEGER, cloud_cover_pm INTEGER,"
                + " visibility_am INTEGER, visibility_pm INTEGER, sunrise TEXT, sunset TEXT,"
                + " pressure_am INTEGER, pressure_pm INTEGER, wind_speed_am INTEGER, wind_speed_pm INTEGER,"
                + " wind_direction_am TEXT, wind_direction_pm TEXT, water_temp_am INTEGER, water_temp_pm INTEGER,"
                + " swell_direction_am TEXT, swell_direction_pm TEXT, swell_height_am REAL, swell_height_pm REAL,"
                + " tide_1_am TEXT, tide_2_am TEXT, tide_1_pm TEXT, tide_2_pm TEXT,"
                + " UNIQUE (location_id, date) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The rows are a cache of the server's forecast: the next sync fills the new tables.
        db.execSQL("DROP TABLE IF EXISTS weather");
        db.execSQL("DROP TABLE IF EXISTS location");
        // SQLiteOpenHelper runs onUpgrade inside a transaction, so the drops and this rebuild take
        // effect together.
        onCreate(db);
    }
}
