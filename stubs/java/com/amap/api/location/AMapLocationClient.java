/*
 * Stand-in for the AMap location SDK's client (a device and a positioning server that can't be
 * had here). It answers from Android's own location service: the last known fix of any provider
 * (a run or a test sets one, e.g. through Robolectric's ShadowLocationManager) is matched to the
 * nearest city of a small table, which gives the city's name and telephone area code. No fix, or
 * none within reach of a city in the table, is reported as a failure. The answer comes on the main
 * thread, as the SDK's does.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Farthest distance, in metres, from a fix to the centre of the city it is given. */
    private static final float MAX_CITY_DISTANCE = 80000f;

    /** name, area code, latitude, longitude */
    private static final Object[][] CITIES = {
            {"广州市", "020", 23.1291, 113.2644},
            {"深圳市", "0755", 22.5431, 114.0579},
            {"北京市", "010", 39.9042, 116.4074},
            {"上海市", "021", 31.2304, 121.4737},
            {"杭州市", "0571", 30.2741, 120.1551},
            {"温州市", "0577", 27.9938, 120.6994},
            {"武汉市", "027", 30.5928, 114.3055},
            {"成都市", "028", 30.5728, 104.0668},
    };

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Answers once per call in this stub; the SDK by default keeps sending fixes, every two
     * seconds, until stopLocation.
     */
    public void startLocation() {
        final AMapLocation result = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation locate() {
        Location fix = lastFix();
        if (fix != null) {
            Object[] nearest = null;
            float nearestDistance = MAX_CITY_DISTANCE;
            for (Object[] city : CITIES) {
                float[] distance = new float[1];
                Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                        (Double) city[2], (Double) city[3], distance);
                if (distance[0] <= nearestDistance) {
                    nearestDistance = distance[0];
                    nearest = city;
                }
            }
            if (nearest != null) {
                return new AMapLocation(0, (String) nearest[0], (String) nearest[1]);
            }
        }
        return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, null, null);
    }

    private Location lastFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }
}
