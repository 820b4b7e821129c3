/*
 * Stand-in for Google Play services' map object (see MapFragment): it keeps the map type, the
 * markers, the camera and the click listener, and has MapFragment's view redraw the markers.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** Listener of map taps. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType = 1;
    private CameraUpdate camera;
    private OnMapClickListener clickListener;
    View view;

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        redraw();
    }

    /** Removes the markers. */
    public void clear() {
        markers.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate cameraUpdate) {
        camera = cameraUpdate;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public int getMapType() {
        return mapType;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    void click(LatLng latLng) {
        if (clickListener != null) {
            clickListener.onMapClick(latLng);
        }
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
