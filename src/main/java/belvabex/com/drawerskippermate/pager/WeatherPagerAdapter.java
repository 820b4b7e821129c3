/*
 * Fills a ViewPager with one day page per cursor row, identified by the row's location_query and
 * date. ViewPager calls instantiateItem and destroyItem between startUpdate and finishUpdate, and
 * both only queue work on the shared pending transaction. finishUpdate commits that transaction
 * and executes it at once. getItemPosition returns POSITION_NONE, so each notifyDataSetChanged
 * destroys every current page and builds it again from the cursor.
 */
package belvabex.com.drawerskippermate.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belvabex.com.drawerskippermate.DayForecastFragment;
import belvabex.com.drawerskippermate.data.WeatherContract.WeatherEntry;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One DayForecastFragment page a row of a WeatherProjection.LOCATION_COLUMNS cursor. The pages are
 * framework fragments, which the support library's adapters don't handle, so they are added and
 * removed here in one transaction per update.
 */
public class WeatherPagerAdapter extends PagerAdapter {
    private final Context context;
    private final FragmentManager fragmentManager;
    private Cursor cursor;
    /**
     * Holds the pending adds and removes of one update; it is null between updates.
     */
    private FragmentTransaction transaction;

    public WeatherPagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.cursor = cursor;
    }

    /** A new cursor rebuilds every page, as its rows may be of another location. */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public void setTitleTypeface(PagerTitleStrip pagerTitleStrip, Typeface typeface) {
        // Sets the typeface on each TextView child of the strip and leaves other children
        // unchanged.
        for (int i = 0; i < pagerTitleStrip.getChildCount(); i++) {
            View child = pagerTitleStrip.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    @Override
    public int getCount() {
        // A null cursor, such as one swapped in before data arrives, shows no pages.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Column 1 holds the date as yyyy-MM-dd. It is parsed with a US locale and shown in the
        // device's medium date style.
        cursor.moveToPosition(position);
        return DateFormat.getMediumDateFormat(context).format(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(cursor.getString(1), new ParsePosition(0)));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        cursor.moveToPosition(position);
        Bundle arguments = new Bundle();
        // Columns 2 and 1 supply location_query and date. The single-day URI goes in as a string
        // argument, which the framework keeps when it re-creates the fragment.
        arguments.putString(DayForecastFragment.uriKey,
                WeatherEntry.buildWeatherLocationWithDate(cursor.getString(2), cursor.getString(1)).toString());
        Fragment page = new DayForecastFragment();
        page.setArguments(arguments);
        // The fragment itself is the page object, and isViewFromObject later matches it to its
        // view.
        transaction().add(container.getId(), page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets an update after onSaveInstanceState proceed instead of
            // throwing, at the cost of leaving this change out of the saved state.
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Executes the commit now, so the fragments' views exist by the time ViewPager calls
            // isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A fragment whose view has not been created yet returns null and matches no view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private FragmentTransaction transaction() {
        // The first add or remove of an update opens the transaction, and later ones in the same
        // update join it.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
