package belvabex.com.drawerskippermate;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belvabex.com.drawerskippermate.sync.WeatherSyncAdapter;

import marine.MarineForecastServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;

/**
 * The start, not a test (surefire's default run leaves it out): runs the app in its host,
 * Robolectric, with the forecast server stand-in, and prints what the screen shows.
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MarineForecastServer server = MarineForecastServer.start(Integer.getInteger("http.proxyPort"));
        try {
            Application application = RuntimeEnvironment.getApplication();
            Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();

            // The sync manager's part: run the adapter for the sync that the app asked for.
            Account account = WeatherSyncAdapter.getSyncAccount(application);
            String authority = application.getString(R.string.content_authority);
            if (ShadowContentResolver.getStatus(account, authority).syncRequests > 0) {
                new WeatherSyncAdapter(application, true).onPerformSync(account, new Bundle(), authority, null, new SyncResult());
            }
            // The loaders load on background threads: let the screen settle for up to 5 s.
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            for (int i = 0; i < 250 && (pager.getChildCount() < 2 || ((TextView) pager.getChildAt(1)
                    .findViewById(R.id.top_card_temperature_textView)).length() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Without pages, the empty view tells why after 4 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("Page " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
            }
            // The title strip is the pager's first child, the first day's page its second.
            View firstPage = pager.getChildAt(1);
            print(firstPage == null ? activity.findViewById(R.id.empty_view) : firstPage);
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
