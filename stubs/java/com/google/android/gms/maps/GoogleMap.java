/*
 * Stand-in for the Google Maps renderer, which no registry serves to a plain Maven build: it draws
 * nothing, keeps the markers and camera moves it is given, and hands the info-window adapter the
 * marker whose window is shown.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	protected final UiSettings uiSettings = new UiSettings();
	protected final List<Marker> markers = new ArrayList<Marker>();
	protected final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
	protected OnInfoWindowClickListener infoWindowClickListener;
	protected InfoWindowAdapter infoWindowAdapter;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		cameraUpdates.add(update);
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<CameraUpdate> getCameraUpdates() {
		return cameraUpdates;
	}

	/**
	 * The view of the marker's info window: the adapter's window, else its contents.
	 */
	public View showInfoWindow(Marker marker) {
		if (infoWindowAdapter == null) {
			return null;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : infoWindowAdapter.getInfoContents(marker);
	}
}
