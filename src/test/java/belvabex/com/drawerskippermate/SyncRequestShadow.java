package belvabex.com.drawerskippermate;

import android.content.ContentResolver;
import android.content.SyncRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's side of ContentResolver.requestSync(SyncRequest), which Robolectric's resolver lacks:
 * a periodic request becomes a periodic sync, any other a sync request, as the sync manager takes them.
 */
@Implements(ContentResolver.class)
public class SyncRequestShadow extends ShadowContentResolver {

    @Implementation
    protected static void requestSync(SyncRequest request) {
        if (request.isPeriodic()) {
            ContentResolver.addPeriodicSync(request.getAccount(), request.getProvider(), request.getBundle(),
                    request.getSyncRunTime());
        } else {
            ContentResolver.requestSync(request.getAccount(), request.getProvider(), request.getBundle());
        }
    }
}
