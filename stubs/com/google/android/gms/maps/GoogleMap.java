// Stand-in for the Maps API's GoogleMap: draws nothing, but keeps its markers, polylines, camera,
// map type, info-window adapter and marker-click listener, and lets a test tap a marker.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLngBounds cameraBounds;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private Marker infoWindowMarker;
	private View infoWindow;

	GoogleMap() {
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** The map's own list of markers, in the order added; Marker.remove() takes one out. */
	public List<Marker> getMarkers() {
		return markers;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	/** Removes every marker and polyline. */
	public void clear() {
		showInfoWindow(null);
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** The bounds the camera was last moved to (null before any move); getCenter() is its target. */
	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * Taps a marker as a user would: the click listener runs, and when there is none or it returns
	 * false the marker's info window is shown.
	 */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/**
	 * Shows the info window of the given marker (null hides it); used by Marker. As on the real
	 * map, the window is drawn now, once: the adapter's getInfoWindow view, else its
	 * getInfoContents view; a later change shows only when the window is shown again.
	 */
	public void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		infoWindow = null;
		if (marker != null && infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) {
				infoWindow = infoWindowAdapter.getInfoContents(marker);
			}
		}
	}

	/** The marker whose info window is shown, or null. */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/**
	 * The shown info window as it was drawn. Null when no window is shown or there was no adapter
	 * view (the plain window shows the marker's title and snippet).
	 */
	public View getInfoWindow() {
		return infoWindow;
	}
}
