/*
 * Plain stand-in for the Baidu map SDK's BaiduMap (README, stubs/), a map renderer with no map data
 * here: it keeps the markers and the status (the centre; zoom level 12, Beijing until the app moves
 * it) that the app sets, places them on its MapView (a plain projection of degrees to pixels around
 * the centre), and calls the listeners that the app registers when the view is tapped: the marker
 * listener for a tap on a marker's icon, else the map listener with the point tapped.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float ZOOM = 12;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng center = new LatLng(39.915, 116.404);
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.create();
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** Pixels per degree at the zoom level: 256 dp for the whole world at zoom 0. */
    private float scale() {
        return (float) (256 * Math.pow(2, ZOOM) / 360) * view.getResources().getDisplayMetrics().density;
    }

    /** The icon's bounds: its bottom centre stands on the marker's point. */
    private Rect bounds(Marker marker, Context context) {
        float x = view.getWidth() / 2f + (float) (marker.position.longitude - center.longitude) * scale();
        float y = view.getHeight() / 2f - (float) (marker.position.latitude - center.latitude) * scale();
        Drawable icon = marker.icon.drawable(context);
        int w = Math.max(icon.getIntrinsicWidth(), 1);
        int h = Math.max(icon.getIntrinsicHeight(), 1);
        return new Rect(Math.round(x - w / 2f), Math.round(y - h), Math.round(x + w / 2f), Math.round(y));
    }

    void draw(Canvas canvas) {
        for (Marker marker : markers) {
            Drawable icon = marker.icon.drawable(view.getContext());
            icon.setBounds(bounds(marker, view.getContext()));
            icon.draw(canvas);
        }
    }

    void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (bounds(markers.get(i), view.getContext()).contains((int) x, (int) y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(new LatLng(center.latitude - (y - view.getHeight() / 2f) / scale(),
                    center.longitude + (x - view.getWidth() / 2f) / scale()));
        }
    }
}
