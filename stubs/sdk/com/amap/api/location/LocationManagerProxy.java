// Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.api.location): a plain
// location device that hands on the platform LocationManager's last known fix.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

public class LocationManagerProxy {
	private static final int ERROR_NO_FIX = 12;
	private final LocationManager locationManager;

	private LocationManagerProxy(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	/**
	 * 取各定位源中最新的已知位置, 在主线程交给 listener 一次 (调用方只做单次定位); 没有位置时交出
	 * 错误码非0的定位结果
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		// minTime and minDistance are ignored and the listener gets one fix from the last known
		// positions, whereas AMap, given a positive minTime, keeps sending fresh fixes until the
		// request is removed.
		Location best = null;
		try {
			for (String name : locationManager.getAllProviders()) {
				Location location = locationManager.getLastKnownLocation(name);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			best = null;
		}
		final AMapLocation fix = best != null ? new AMapLocation(best)
				: new AMapLocation(provider, new AMapLocException(ERROR_NO_FIX, "no location"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(fix);
			}
		});
	}
}
