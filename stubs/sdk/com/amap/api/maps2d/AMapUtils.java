// Stand-in for the AMap 2D map SDK's AMapUtils (com.amap.api.maps2d.AMapUtils): area on a
// spherical earth.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class AMapUtils {
	private static final double EARTH_RADIUS = 6371008.8;

	/** 以两点为对角的经纬度矩形的球面面积 (平方米) */
	public static float calculateArea(LatLng leftTop, LatLng rightBottom) {
		double dLng = Math.toRadians(Math.abs(rightBottom.longitude - leftTop.longitude));
		double dSin = Math.abs(Math.sin(Math.toRadians(leftTop.latitude))
				- Math.sin(Math.toRadians(rightBottom.latitude)));
		return (float) (EARTH_RADIUS * EARTH_RADIUS * dLng * dSin);
	}
}
