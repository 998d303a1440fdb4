// Stand-in for the Baidu geocoder: reverse geocoding answers on the main thread with the address set by the system property attendance.location.address (see BDLocation).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        handler.post(() -> listener.onGetReverseGeoCodeResult(
                new ReverseGeoCodeResult(option.location, new BDLocation().getAddrStr())));
        return true;
    }
}
