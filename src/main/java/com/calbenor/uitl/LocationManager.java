/*
 * One-shot location lookups through the AMap client. startLocation replaces any earlier client
 * with a new one. The first result stops that client and is passed to the single registered
 * listener as either success or failure.
 */
package com.calbenor.uitl;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.calbenor.base.ApplicationData;

/**
 * 定位：每次startLocation定位一次，结果交给当前的listener
 */
public class LocationManager implements AMapLocationListener {

	private static LocationManager instance;
	private AMapLocationClient mLocationClient;
	/**
	 * Only one listener is held at a time; setListener replaces the previous one.
	 */
	private locationListener mListener;

	public interface locationListener {
		void locationSuccess(AMapLocation aMapLocation);

		void locationFailure();
	}

	public static synchronized LocationManager getInstance() {
		if (instance == null) {
			instance = new LocationManager();
		}
		return instance;
	}

	public void setListener(locationListener listener) {
		mListener = listener;
	}

	public void startLocation() {
		if (mLocationClient != null) {
			// Stops the earlier client before a new one replaces it.
			mLocationClient.stopLocation();
		}
		mLocationClient = new AMapLocationClient(ApplicationData.getInstance());
		mLocationClient.setLocationListener(this);
		mLocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Stopping on the first callback makes each start a single fix.
		mLocationClient.stopLocation();
		if (mListener == null) {
			return;
		}
		// Error code 0 counts as success; a null location or any other code goes to
		// locationFailure.
		if (location != null && location.getErrorCode() == 0) {
			mListener.locationSuccess(location);
		} else {
			mListener.locationFailure();
		}
	}
}
