// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation): a platform
// Location with an error holder.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	AMapLocation(Location location) {
		super(location);
		exception = new AMapLocException(0, "success");
	}

	AMapLocation(String provider, AMapLocException exception) {
		super(provider);
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
