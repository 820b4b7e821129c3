/*
 * Stand-in for Google Play services' MapFragment: the versions served have no getMap() and need
 * the Play services app, which is not to be had. It draws no tiles: the view is a plain
 * equirectangular sea with each marker as a dot, and a tap reaches the map's click listener as
 * the LatLng that this mapping puts under it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new View(getActivity()) {
            private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(0x4F, 0xC3, 0xF7));
                markerPaint.setColor(Color.RED);
                for (MarkerOptions marker : map.getMarkers()) {
                    LatLng position = marker.getPosition();
                    canvas.drawCircle((float) ((position.longitude + 180) / 360 * getWidth()),
                            (float) ((90 - position.latitude) / 180 * getHeight()), 12, markerPaint);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    map.click(new LatLng(90 - 180.0 * event.getY() / getHeight(), 360.0 * event.getX() / getWidth() - 180));
                }
                return true;
            }
        };
        return map.view;
    }
}
