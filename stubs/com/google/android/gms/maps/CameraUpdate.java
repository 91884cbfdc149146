// Stand-in for the Maps API's CameraUpdate: the bounds a camera move should show (padding only
// matters for drawing, which the stand-in does not do).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final LatLngBounds bounds;

	CameraUpdate(LatLngBounds bounds) {
		this.bounds = bounds;
	}
}
