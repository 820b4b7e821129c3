/*
 * Starts the app as a launcher does, by resolving the package's MAIN/LAUNCHER activity and
 * building that class. It then checks that the application is a MyApplication, that the pager,
 * title strip and empty view exist, that fine location was requested and that one sync account
 * exists.
 */
package belvabex.com.drawerskippermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityWithPagesPermissionAndSyncAccount() throws Exception {
        // Restricted to the app's own package, so resolveActivity returns this app's launcher
        // entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Intent start = new Intent().setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass fails unless the launcher activity is MainActivity or a subclass of it.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(MainActivity.class), start).setup().get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        assertNotNull(activity.findViewById(R.id.pager));
        assertNotNull(activity.findViewById(R.id.pager_title_strip));
        assertNotNull(activity.findViewById(R.id.empty_view));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Exactly one account of the sync type must exist after startup.
        assertEquals(1, AccountManager.get(activity).getAccountsByType(activity.getString(R.string.sync_account_type)).length);
    }
}
