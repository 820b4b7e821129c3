/*
 * Stand-in for Google Play services' camera update factory and update, which are not served:
 * an update is the target and zoom that the map keeps.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b {
    private final LatLng target;
    private final float zoom;

    private b(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** A camera update to the target at the zoom. */
    public static b a(LatLng target, float zoom) {
        return new b(target, zoom);
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
