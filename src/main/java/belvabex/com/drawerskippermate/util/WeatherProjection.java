package belvabex.com.drawerskippermate.util;

/**
 * Projections of the weather rows joined with their location. Readers use the column positions,
 * so the order is fixed.
 */
public class WeatherProjection {

    /** Read by position in DayForecastFragment: 0 _id, 1 date, 2 short_desc, 3 weather_code, 4 max_air_temp, then 5 to 28 as the sync adapter stores them. */
    public static final String[] FORECAST_COLUMNS = {
            "weather._id", "date", "short_desc", "weather_code", "max_air_temp",
            "precipitation_am", "precipitation_pm", "cloud_cover_am", "cloud_cover_pm",
            "visibility_am", "visibility_pm", "sunrise", "sunset", "pressure_am", "pressure_pm",
            "wind_speed_am", "wind_speed_pm", "wind_direction_am", "wind_direction_pm",
            "water_temp_am", "water_temp_pm", "swell_direction_am", "swell_direction_pm",
            "swell_height_am", "swell_height_pm", "tide_1_am", "tide_2_am", "tide_1_pm", "tide_2_pm"
    };

    /** What the pager needs for a page a day: 0 _id, 1 date, 2 location_query. */
    public static final String[] LOCATION_COLUMNS = {"weather._id", "date", "location_query"};
}
