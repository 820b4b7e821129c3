/*
 * Opens a wind-flow globe page in a WebView centered on the preferred coordinates. onCreate reads
 * the stored "lat,lon" string and swaps it to "lon,lat" for the page's orthographic view. It keeps
 * link navigation inside the WebView and loads the page; onDestroy releases the WebView before
 * calling through to the base class.
 */
package belvabex.com.drawerskippermate;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import belvabex.com.drawerskippermate.base.DrawerBaseActivity;
import belvabex.com.drawerskippermate.util.AnalyticsTracker;
import belvabex.com.drawerskippermate.util.WeatherUtility;

public class WindFlowsActivity extends DrawerBaseActivity {
    private WebView webView;
    private String logTag = this.getClass().getSimpleName();
    private void setupActionBar(){
        android.support.v7.app.ActionBar actionBar = ensureActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getCurrentNavItemId() {
        return R.id.nav_windflows;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wind_flows);
        setupActionBar();
        webView = (WebView) findViewById(R.id.webView);

        // Enabled before the first loadUrl, so it already applies to the initial page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Falls back to pref_location_default when unset or not "lat,lon", so the split below
        // always gives two parts.
        String location = WeatherUtility.getPreferredCoordinates(this);
        String[] coordinates = location.split(",");

        String latitude = coordinates[0];
        String longitude = coordinates[1];

        // The URL takes longitude first: "43.51,16.44" becomes "16.44,43.51", and 1000 follows it
        // in the URL as a third value.
        String newLocation = longitude+","+latitude;
        Log.v(logTag, newLocation);

        // Returning false lets the WebView itself load every link instead of handing it to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }
        });


        webView.loadUrl("http://earth.nullschool.net/#current/wind/surface/level/orthographic="+newLocation+",1000");



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeDrawer();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    protected void onStart() {

        super.onStart();

        AnalyticsTracker.sendScreenView(
                getApplication(),
                getString(R.string.analytics_windflow_screen_name)
        );


    }

    @Override
    protected void onDestroy() {
        // Releases the WebView created in onCreate; it must not be used after this call.
        webView.destroy();
        Log.v(logTag, "Destroyed!");

        super.onDestroy();
    }
}
