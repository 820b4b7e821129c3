/*
 * Stand-in for Google Play services' map object, which is not served: it keeps the map type, the
 * markers, the camera and the click listener, and has MapFragment's view redraw the markers.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class c {
    /** Listener of map taps. */
    public interface a {
        void a(LatLng latLng);
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType = 1;
    private b camera;
    private a clickListener;
    View view;

    /** Sets the map type. */
    public void a(int mapType) {
        this.mapType = mapType;
    }

    /** Adds a marker. */
    public void a(MarkerOptions marker) {
        markers.add(marker);
        redraw();
    }

    /** Clears the markers. */
    public void b() {
        markers.clear();
        redraw();
    }

    /** Moves the camera. */
    public void a(b cameraUpdate) {
        camera = cameraUpdate;
    }

    /** Sets the tap listener. */
    public void a(a listener) {
        clickListener = listener;
    }

    public int getMapType() {
        return mapType;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public b getCamera() {
        return camera;
    }

    void click(LatLng latLng) {
        if (clickListener != null) {
            clickListener.a(latLng);
        }
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
