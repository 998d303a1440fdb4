// Stand-in for the Baidu map controller: location layer and camera moves are accepted, an info window is shown centred in the MapView.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BaiduMap {
    private final MapView view;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void clear() {
        view.removeAllViews();
    }

    public void showInfoWindow(InfoWindow window) {
        view.removeAllViews();
        view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
