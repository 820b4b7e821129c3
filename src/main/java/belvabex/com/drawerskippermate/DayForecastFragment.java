/*
 * Shows one day's forecast, read from a content URI passed in through the fragment arguments. Once
 * the activity exists, a CursorLoader queries that URI with WeatherProjection.FORECAST_COLUMNS,
 * and only the first row of the returned cursor is used. The weather code in that row picks the
 * top card's background, icon and description and the main layout's color. The other columns are
 * formatted through WeatherUtility, using a single metric flag per load, into a fixed array of
 * TextViews. Both steps run only while the fragment still has a view, and every column is read by
 * a hard-coded position that depends on the projection's column order.
 */
package belvabex.com.drawerskippermate;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belvabex.com.drawerskippermate.util.WeatherProjection;
import belvabex.com.drawerskippermate.util.WeatherUtility;

/**
 * Fragment that displays the forecast for a single day.
 */
public class DayForecastFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name rather than
     * this one.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * Passed to initLoader. When a loader with this id already exists, for example after a
     * configuration change, LoaderManager reuses it and redelivers its last cursor instead of
     * calling onCreateLoader again.
     */
    private int loaderId = 1;

    /**
     * Key under which whoever creates this fragment must store the forecast URI, as a String, in
     * the arguments Bundle; onCreateLoader reads it back with getString. Because it is a non-final
     * static, reassigning it changes the key for every instance.
     */
    public static String uriKey = "uri key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself. This view is what getView later hands to handleLoadFinished.
        return inflater.inflate(R.layout.fragment_day_forecast, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Null args are enough here because onCreateLoader ignores its args parameter and reads
        // getArguments instead. Starting the loader at this point means getActivity, which the
        // CursorLoader needs as its Context, is already set.
        getLoaderManager().initLoader(loaderId, null, this);

        super.onActivityCreated(savedInstanceState);
    }



    /**
     * Builds the query for the day's forecast from the fragment arguments. The projection is
     * fixed, and selection, selection arguments and sort order are all null, so whatever rows the
     * URI yields come back in the provider's default order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(logTag, "onCreateLoader CALLED !!!!");

        CursorLoader cursorLoader = null;
        // These are the arguments set by whoever created the fragment, not the Bundle given to
        // initLoader, which is always null here.
        Bundle activityData = getArguments();

        // Without arguments the method returns null instead of a loader, and only the error log
        // records that.
        if(activityData != null) {
            // getString gives null when the arguments have no entry under uriKey; the value goes
            // to Uri.parse as-is, with no check.
            String passedUri = activityData.getString(uriKey);
            Uri uri = Uri.parse(passedUri);
            Log.e(logTag, "URI: " + uri);
            // The column order of WeatherProjection.FORECAST_COLUMNS fixes every numeric position
            // that handleLoadFinished and populateViews read. Changing that array means changing
            // those indices too.
            cursorLoader = new CursorLoader(getActivity(), uri,
                    WeatherProjection.FORECAST_COLUMNS,
                    null, null, null);
        }
        else {
            Log.e(logTag, "ERROR getting passed Uri in onCreateLoader()");
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks interface is implemented raw, so the data arrives as Object. The cast
        // assumes the loader is the CursorLoader built in onCreateLoader.
        handleLoadFinished(loader, (Cursor) data);
    }

    public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used. moveToFirst returns false for an empty cursor, which falls
        // through to the error log and leaves the views as they were.
        if(data != null && data.moveToFirst()) {
            // Position 3 of the projection holds the weather code. For example, a stored 296 sends
            // applyWeatherCondition into the light-rain branch.
            int weatherCodeIndex = 3;
            int code = data.getInt(weatherCodeIndex);

            // getView is null before the view exists or after it has been destroyed. Both helpers
            // below look up views through it, so they are skipped in that case, and the else
            // branch runs only then.
            View parentView = getView();

            if(parentView != null) {
                applyWeatherCondition(code, parentView);

                populateViews(parentView, data);
            }
            else {
                Log.e(logTag, "WeatherCode empty in onLoadFinished()");
            }
        }
        else {
            Log.e(logTag, "EMPTY CURSOR in onLoadFinished()");
        }
    }

    /**
     * Left empty because the fragment keeps no reference to the cursor. Its values were copied
     * into TextViews as strings, so nothing needs dropping when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Sets up the top card and the forecast layout background.
     * Choice depends on passed weather code.
     *
     * @param weatherCode integer weather code
     */
    private void applyWeatherCondition(int weatherCode, View rootView) {
        // Each branch sets the same four views: the card's background drawable, the main layout's
        // background color, the card icon and the description text. All four ids must exist in the
        // inflated layout, because the lookups are used without a null check.
        LinearLayout topCardLayout = (LinearLayout) rootView.findViewById(R.id.top_card_layout);
        // Every branch gives this layout only a background color, never a drawable.
        LinearLayout mainMorningLine = (LinearLayout) rootView.findViewById(R.id.fragment_day_forecast_layout);

        ImageView topCardImageView = (ImageView) rootView.findViewById(R.id.topCardIconImageView);
        TextView topCardDescription = (TextView) rootView.findViewById(R.id.top_card_description_textView);

        // Several codes share a branch by falling through; for example, 176, 293, 299 and 305 all
        // end in the patchy-rain look. Any code not listed goes to default.
        switch (weatherCode) {
            // SUNNY
            case 113:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_sunny);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sunnyColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_sunny);
                topCardDescription.setText(R.string.text_weather_clear);
                break;

            // PARTLY CLOUDY
            case 116:
                // Identical to the default branch, so a listed 116 and an unknown code look the
                // same on screen.
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_partcloud);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(),
                        R.color.partlyCloudyColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_partcloud);
                topCardDescription.setText(R.string.text_weather_partly_cloudy);
                break;

            // CLOUDY
            case 119:
                // Uses the same drawables and color as 122; only the description string tells the
                // two apart.
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_overcast);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.overcastColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_cloudy);
                topCardDescription.setText(R.string.text_weather_cloudy);
                break;

            // OVERCAST
            case 122:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_overcast);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.overcastColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_cloudy);
                topCardDescription.setText(R.string.text_weather_overcast);
                break;

            // MIST
            case 143:
                // Uses the fog background, icon and color shared with 260 and 248; only the
                // description differs.
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_fog);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fogColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_fog);
                topCardDescription.setText(R.string.text_weather_mist);
                break;

            // THUNDER
            case 200:
                // The storm background, icon and thunderstormColor are shared with the 386/389 and
                // 392/395 groups.
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_tstorm);
                mainMorningLine
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.thunderstormColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_tstorm);
                topCardDescription.setText(R.string.text_weather_thunder);
                break;

            // PATCHY RAIN
            case 176:
            case 293:
            case 299:
            case 305:
                // Every branch from here through 311 uses img_wstat_rain, rainColor and
                // ic_wstat_rainy. They differ only in the description string, so changing the rain
                // look means editing each of them.
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_patchy_rain);
                break;

            // PATCHY DRIZZLE
            case 185:
            case 263:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_patchy_drizle);
                break;

            // LIGHT DRIZZLE
            case 266:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_light_drizzle);
                break;

            // DRIZZLE
            case 281:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_drizzle);
                break;

            // HEAVY DRIZZLE
            case 284:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_heavy_drizzle);
                break;

            // LIGHT RAIN
            case 296:
            case 353:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_light_rain);
                break;

            // RAIN
            case 302:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_rain);
                break;

            // HEAVY RAIN
            case 308:
            case 314:
            case 356:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_heavy_rain);
                break;

            // FREEZING RAIN
            case 311:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_rain);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rainColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_rainy);
                topCardDescription.setText(R.string.text_weather_freezing_rain);
                break;

            // STORM
            case 359:
                // 359 and 230 share the windstorm drawables and stormColor and differ only in
                // description.
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_windstorm);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.stormColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_windstorm);
                topCardDescription.setText(R.string.text_weather_storm);
                break;

            // BLIZZARD
            case 230:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_windstorm);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.stormColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_windstorm);
                topCardDescription.setText(R.string.text_weather_blizzard);
                break;

            // PATCHY SNOW
            case 179:
            case 329:
            case 335:
                // The snow, sleet and ice-pellet branches all use img_wstat_snow, snowColor and
                // ic_wstat_snow, except 227, which keeps the snow background but takes the
                // windstorm icon.
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_patchy_snow);
                break;

            // PATCHY SLEET
            case 182:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_patchy_sleet);
                break;

            // LIGHT SLEET
            case 317:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_light_sleet);
                break;

            // HEAVY SLEET
            case 320:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_heavy_sleet);
                break;

            // LIGHT SNOW
            case 323:
            case 326:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_light_snow);
                break;

            // MODERATE SNOW
            case 332:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_moderate_snow);
                break;

            // HEAVY SNOW
            case 338:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_heavy_snow);
                break;

            // SNOW
            case 368:
            case 371:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_snow);
                break;

            // FOG
            case 260:
            case 248:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_fog);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fogColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_fog);
                topCardDescription.setText(R.string.text_weather_fog);
                break;

            // BLOWING SNOW
            case 227:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                // This is the only branch whose icon comes from a different group than its
                // background.
                topCardImageView.setImageResource(R.drawable.ic_wstat_windstorm);
                topCardDescription.setText(R.string.text_weather_blowing_snow);
                break;

            // RAIN WITH THUNDER
            case 386:
            case 389:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_tstorm);
                mainMorningLine
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.thunderstormColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_tstorm);
                topCardDescription.setText(R.string.text_weather_rain_with_thunder);
                break;

            // SNOW WITH THUNDER
            case 392:
            case 395:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_tstorm);
                mainMorningLine
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.thunderstormColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_tstorm);
                topCardDescription.setText(R.string.text_weather_snow_with_thunder);
                break;

            // SLEET
            case 365:
            case 362:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_sleet_showers);
                break;

            // ICE PELLETS
            case 374:
            case 377:
            // Case order inside a group does not matter, so 350 may follow 374 and 377.
            case 350:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_snow);
                mainMorningLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snowColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_snow);
                topCardDescription.setText(R.string.text_weather_ice_pellets);
                break;

            // DEFAULT PARTLY CLOUDY SETUP
            default:
                topCardLayout.setBackgroundResource(R.drawable.img_wstat_partcloud);
                // Resolves partlyCloudyColor through getResources instead of ContextCompat as in
                // the other branches. Both read the same color resource.
                mainMorningLine.setBackgroundColor(getResources().getColor(R.color.partlyCloudyColor));

                topCardImageView.setImageResource(R.drawable.ic_wstat_partcloud);
                topCardDescription.setText(R.string.text_weather_partly_cloudy);
                break;
        }
    }

    /**
     * Changes only direct children that are TextViews or subclasses of TextView. Nested layouts
     * are not searched, and other views are skipped. A null layout does nothing. For example, a
     * layout holding a TextView, an ImageView and another TextView gets two typeface changes.
     */
    private void applyTypefaceToTextViews(Typeface typeface, LinearLayout linearLayout) {
        if(linearLayout != null) {
            for(int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(typeface);
                }
            }
        }
    }

    /**
     * Fills the value TextViews from the cursor's current row and sets fonts. The array follows
     * the layout's sections (top card, general, wind, water), not the cursor's column order, so
     * each value is written to an explicit slot.
     */
    private void populateViews(View rootView, Cursor data) {
        // Both fonts are loaded from assets again on every call, which means every time a load
        // finishes. The files must exist under assets/fonts for createFromAsset to succeed.
        Typeface robotoLightTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");
        Typeface robotoMediumTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Medium.ttf");

        // There are 34 entries. Slots 1–3, 12–14 and 21–23 are section headings that only get a
        // typeface below; every other slot gets a value. Each id must be present in
        // fragment_day_forecast, since entries are used without a null check.
        TextView[] textViewArray = {
                (TextView) rootView.findViewById(R.id.top_card_temperature_textView),
                (TextView) rootView.findViewById(R.id.general_main_heading),
                (TextView) rootView.findViewById(R.id.general_morning_heading),
                (TextView) rootView.findViewById(R.id.general_afternoon_heading),
                (TextView) rootView.findViewById(R.id.precipitation_AM_value),
                (TextView) rootView.findViewById(R.id.cloud_cover_AM_value),
                (TextView) rootView.findViewById(R.id.visibility_AM_value),
                (TextView) rootView.findViewById(R.id.sunrise_AM_value),
                (TextView) rootView.findViewById(R.id.precipitation_PM_value),
                (TextView) rootView.findViewById(R.id.cloud_cover_PM_value),
                (TextView) rootView.findViewById(R.id.visibility_PM_value),
                (TextView) rootView.findViewById(R.id.sunset_PM_value),
                (TextView) rootView.findViewById(R.id.wind_main_heading),
                (TextView) rootView.findViewById(R.id.wind_morning_heading),
                (TextView) rootView.findViewById(R.id.wind_afternoon_heading),
                (TextView) rootView.findViewById(R.id.pressure_AM_value),
                (TextView) rootView.findViewById(R.id.wind_speed_AM_value),
                (TextView) rootView.findViewById(R.id.wind_direction_AM_value),
                (TextView) rootView.findViewById(R.id.pressure_PM_value),
                (TextView) rootView.findViewById(R.id.wind_speed_PM_value),
                (TextView) rootView.findViewById(R.id.wind_direction_PM_value),
                (TextView) rootView.findViewById(R.id.water_main_heading),
                (TextView) rootView.findViewById(R.id.water_morning_heading),
                (TextView) rootView.findViewById(R.id.water_afternoon_heading),
                (TextView) rootView.findViewById(R.id.water_temperature_AM_value),
                (TextView) rootView.findViewById(R.id.swell_height_AM_value),
                (TextView) rootView.findViewById(R.id.swell_direction_AM_value),
                (TextView) rootView.findViewById(R.id.tides_AM1_value),
                (TextView) rootView.findViewById(R.id.tides_AM2_value),
                (TextView) rootView.findViewById(R.id.water_temperature_PM_value),
                (TextView) rootView.findViewById(R.id.swell_height_PM_value),
                (TextView) rootView.findViewById(R.id.swell_direction_PM_value),
                (TextView) rootView.findViewById(R.id.tides_PM1_value),
                (TextView) rootView.findViewById(R.id.tides_PM2_value)
        };

        // Read once, so every formatter in this call applies the same unit choice.
        boolean isMetric = WeatherUtility.isMetric(getActivity());

        // Columns 4 to 28 are read. Morning and afternoon values of one quantity sit in adjacent
        // columns; for example, precipitation columns 5 and 6 land in slots 4 and 8.
        int maxTempColumn = 4;
        int temp = data.getInt(maxTempColumn);
        String maxTemperature = WeatherUtility.formatTemperature(getActivity(), temp, isMetric);
        // The day's maximum temperature is the only value shown on the top card.
        textViewArray[0].setText(maxTemperature);

        int precipitationAMColumn = 5;
        // Read as a float and passed with the metric flag to formatPrecipitation; cloud cover and
        // visibility below are read with getInt instead.
        float precipitationAM = data.getFloat(precipitationAMColumn);
        String precipitationAMString = WeatherUtility.formatPrecipitation(getActivity(),
                precipitationAM,
                isMetric);
        textViewArray[4].setText(precipitationAMString);

        int precipitationPMColumn = 6;
        float precipitationPM = data.getFloat(precipitationPMColumn);
        String precipitationPMString = WeatherUtility.formatPrecipitation(getActivity(),
                precipitationPM, isMetric);
        textViewArray[8].setText(precipitationPMString);

        int cloudCoverAMColumn = 7;
        int cloudCoverAM = data.getInt(cloudCoverAMColumn);
        // Cloud cover is formatted through a string resource rather than WeatherUtility, so it
        // ignores the metric flag. Pressure below is handled the same way.
        String cloudCoverAMString = getString(R.string.format_cloud_cover, cloudCoverAM);
        textViewArray[5].setText(cloudCoverAMString);

        int cloudCoverPMColumn = 8;
        int cloudCoverPM = data.getInt(cloudCoverPMColumn);
        String cloudCoverPMString = getString(R.string.format_cloud_cover, cloudCoverPM);
        textViewArray[9].setText(cloudCoverPMString);

        int visibilityAMColumn = 9;
        int visibilityAM = data.getInt(visibilityAMColumn);
        String visibilityAMString = WeatherUtility.formatVisibility(getActivity(),
                visibilityAM,
                isMetric);
        textViewArray[6].setText(visibilityAMString);


        int visibilityPMColumn = 10;
        int visibilityPM = data.getInt(visibilityPMColumn);
        String visibilityPMString = WeatherUtility.formatVisibility(getActivity(),
                visibilityPM,
                isMetric);
        textViewArray[10].setText(visibilityPMString);

        int sunriseColumn = 11;
        // Sunrise and sunset strings are shown exactly as stored, with no formatting.
        textViewArray[7].setText(data.getString(sunriseColumn));

        int sunsetColumn = 12;
        textViewArray[11].setText(data.getString(sunsetColumn));

        int pressureAMColumn = 13;
        int pressureAM = data.getInt(pressureAMColumn);
        String pressureAMString = getString(R.string.format_pressure, pressureAM);
        textViewArray[15].setText(pressureAMString);

        int pressurePMColumn = 14;
        int pressurePM = data.getInt(pressurePMColumn);
        String pressurePMString = getString(R.string.format_pressure, pressurePM);
        textViewArray[18].setText(pressurePMString);

        int windSpeedAMColumn = 15;
        int windSpeedAM = data.getInt(windSpeedAMColumn);
        String windSpeedStringAM = WeatherUtility.formatWindSpeed(getActivity(),
                windSpeedAM,
                isMetric);
        textViewArray[16].setText(windSpeedStringAM);

        int windSpeedPMColumn = 16;
        int windSpeedPM = data.getInt(windSpeedPMColumn);
        String windSpeedStringPM = WeatherUtility.formatWindSpeed(getActivity(),
                windSpeedPM,
                isMetric);
        textViewArray[19].setText(windSpeedStringPM);

        int windDirectionAMColumn = 17;
        // Wind direction strings are also set without formatting.
        String windDirectionAM = data.getString(windDirectionAMColumn);
        textViewArray[17].setText(windDirectionAM);

        int windDirectionPMColumn = 18;
        String windDirectionPM = data.getString(windDirectionPMColumn);
        textViewArray[20].setText(windDirectionPM);

        int waterTemperatureAMColumn = 19;
        int waterTemperatureAM = data.getInt(waterTemperatureAMColumn);
        // Uses the same formatter as the air maximum, so water temperature follows the same metric
        // flag.
        String waterTemperatureAMString = WeatherUtility.formatTemperature(getActivity(), waterTemperatureAM, isMetric);
        textViewArray[24].setText(waterTemperatureAMString);

        int waterTemperaturePMColumn = 20;
        int waterTemperaturePM = data.getInt(waterTemperaturePMColumn);
        String waterTemperaturePMString = WeatherUtility.formatTemperature(getActivity(), waterTemperaturePM, isMetric);
        textViewArray[29].setText(waterTemperaturePMString);

        // Swell height lives in columns 23 and 24, after swell direction in 21 and 22. The reading
        // order does not matter, because each read names its column.
        int swellHeightAMColumn = 23;
        float swellHeightAM = data.getFloat(swellHeightAMColumn);
        String swellHeightAMString = WeatherUtility.formatHeight(getActivity(), swellHeightAM, isMetric);
        textViewArray[25].setText(swellHeightAMString);

        int swellHeightPMColumn = 24;
        float swellHeightPM = data.getFloat(swellHeightPMColumn);
        String swellHeightPMString = WeatherUtility.formatHeight(getActivity(), swellHeightPM, isMetric);
        textViewArray[30].setText(swellHeightPMString);

        int swellDirectionAMColumn = 21;
        String swellDirectionAM = data.getString(swellDirectionAMColumn);
        textViewArray[26].setText(swellDirectionAM);

        int swellDirectionPMColumn = 22;
        String swellDirectionPM = data.getString(swellDirectionPMColumn);
        textViewArray[31].setText(swellDirectionPM);

        int tides1AMColumn = 25;
        // Four tide strings, two per half-day: columns 25–28 go to slots 27, 28, 32 and 33,
        // unformatted.
        String tides1AM = data.getString(tides1AMColumn);
        textViewArray[27].setText(tides1AM);

        int tides2AMColumn = 26;
        String tides2AM = data.getString(tides2AMColumn);
        textViewArray[28].setText(tides2AM);

        int tides1PMColumn = 27;
        String tides1PM = data.getString(tides1PMColumn);
        textViewArray[32].setText(tides1PM);

        int tides2PMColumn = 28;
        String tides2PM = data.getString(tides2PMColumn);
        textViewArray[33].setText(tides2PM);

        // Light goes to the top-card temperature and medium to the nine section headings.
        textViewArray[0].setTypeface(robotoLightTypeface);
        textViewArray[1].setTypeface(robotoMediumTypeface);
        textViewArray[2].setTypeface(robotoMediumTypeface);
        textViewArray[3].setTypeface(robotoMediumTypeface);
        textViewArray[12].setTypeface(robotoMediumTypeface);
        textViewArray[13].setTypeface(robotoMediumTypeface);
        textViewArray[14].setTypeface(robotoMediumTypeface);
        textViewArray[21].setTypeface(robotoMediumTypeface);
        textViewArray[22].setTypeface(robotoMediumTypeface);
        textViewArray[23].setTypeface(robotoMediumTypeface);

        LinearLayout mainMorningLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_general_morning);
        LinearLayout mainAfternoonLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_general_afternoon);
        // The rows inside each section's morning and afternoon layouts get the light font. Only
        // their direct TextView children change, as described at applyTypefaceToTextViews.
        applyTypefaceToTextViews(robotoLightTypeface, mainMorningLayout);
        applyTypefaceToTextViews(robotoLightTypeface, mainAfternoonLayout);

        LinearLayout windMorningLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_wind_morning);
        LinearLayout windAfternoonLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_wind_afternoon);
        applyTypefaceToTextViews(robotoLightTypeface, windMorningLayout);
        applyTypefaceToTextViews(robotoLightTypeface, windAfternoonLayout);

        LinearLayout waterMorningLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_water_morning);
        LinearLayout waterAfternoonLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_water_afternoon);
        applyTypefaceToTextViews(robotoLightTypeface, waterMorningLayout);
        applyTypefaceToTextViews(robotoLightTypeface, waterAfternoonLayout);
    }
}
