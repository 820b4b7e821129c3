package belvabex.com.drawerskippermate.base;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import belvabex.com.drawerskippermate.MainActivity;
import belvabex.com.drawerskippermate.MapLocationActivity;
import belvabex.com.drawerskippermate.R;
import belvabex.com.drawerskippermate.SettingsActivity;
import belvabex.com.drawerskippermate.WindFlowsActivity;

/**
 * Puts each screen's layout below a toolbar, beside the navigation drawer whose item for the
 * screen is marked.
 */
public abstract class DrawerBaseActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int[] navItemIds = {R.id.nav_forecast, R.id.nav_map_view, R.id.nav_windflows, R.id.nav_settings};
    private static final Class<?>[] navItemActivities = {MainActivity.class, MapLocationActivity.class,
            WindFlowsActivity.class, SettingsActivity.class};

    private DrawerLayout drawerLayout;

    /** The drawer item of this screen, or 0 for a screen that has none. */
    protected int getCurrentNavItemId() {
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame));
        for (int navItemId : navItemIds) {
            View navItem = findViewById(navItemId);
            navItem.setActivated(navItemId == getCurrentNavItemId());
            navItem.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View navItem) {
        for (int i = 0; i < navItemIds.length; i++) {
            if (navItemIds[i] == navItem.getId() && navItemIds[i] != getCurrentNavItemId()) {
                startActivity(new Intent(this, navItemActivities[i]));
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** The screen's action bar; where the theme gives none, the layout's toolbar becomes it. */
    protected ActionBar ensureActionBar() {
        if (getSupportActionBar() == null) {
            setupToolbar((Toolbar) findViewById(R.id.toolbar));
        }
        return getSupportActionBar();
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** Opens the drawer when it is closed and closes it when it is open. */
    protected void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
