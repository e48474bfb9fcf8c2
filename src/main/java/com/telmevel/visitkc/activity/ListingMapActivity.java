/*
 * Shows one listing as a marker on a map, with a second marker for the user's own position when
 * the user counts as being in Kansas City and a location is known. onCreate reads the listing's
 * name, meta text and coordinates from the intent, then checks Play services and the network
 * before it sets up the map. populateMap places the markers and moves the camera, and it stores
 * the user's coordinates in fields that the directions button later reads to build a maps URL.
 * Marker info windows are drawn by the inner adapter into one reused view.
 */
package com.telmevel.visitkc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telmevel.frameworks.util.android.AndroidDeviceUtilities;
import com.telmevel.frameworks.util.android.AndroidLocationUtilities;
import com.telmevel.frameworks.util.android.AndroidNetworkUtilities;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.slidingmenu.SlidingMenuBuilderVisitKC;
import com.telmevel.visitkc.util.LocationDisplayUtilities;

import java.util.ArrayList;
import java.util.List;

public class ListingMapActivity extends AbstractActivity implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * String resource id for the screen title, taken from the "kt" extra and defaulting to
	 * TITLE_THINGS_TO_DO.
	 */
	protected int title;
	
	protected TextView tvTitle;
	protected Button btnDirections;
	protected Button btnBack;
	
	protected GoogleMap map;
	protected MapFragment mapFragment;
	protected View mapFragmentView;

	protected String itemTitle;
	protected String itemMeta;
	/**
	 * Both coordinates default to -1 when the extra is absent, and the map is only populated when
	 * neither is -1.
	 */
	protected double latitude;
	protected double longitude;
	
	/**
	 * Stays at -1 until populateMap reads a location; onClick leaves saddr out of the directions
	 * URL while either value is still -1.
	 */
	protected double youLatitude = -1;
	protected double youLongitude = -1;
	
	/**
	 * Set only when Play services and a network are available; populateMap asks for the user's
	 * position only when this is true.
	 */
	protected boolean userInKC = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras: "kt" title resource, "kit" listing name, "km" meta text shown as the marker
        // snippet, "klat" and "klon" the coordinates.
        this.title = getIntent().getIntExtra("kt", R.string.TITLE_THINGS_TO_DO);
        this.itemTitle = getIntent().getStringExtra("kit");
        this.itemMeta = getIntent().getStringExtra("km");
        this.latitude = getIntent().getDoubleExtra("klat", -1);
        this.longitude = getIntent().getDoubleExtra("klon", -1);

        this.prepActivity(R.layout.activity_page_map, this.title, true);
        
        this.tvTitle = (TextView) findViewById(R.id.title);
        this.btnDirections = (Button) findViewById(R.id.btn_directions);
        this.btnBack = (Button) findViewById(R.id.btn_back_to_listing);

        // The activity is the listener for both buttons, and onClick tells them apart by view id.
        this.btnDirections.setOnClickListener(this);
        this.btnBack.setOnClickListener(this);

        this.tvTitle.setText(this.itemTitle);
        
		/* Check if Google Play Services are available */
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		/* Google Play Services are available*/
		if (status == ConnectionResult.SUCCESS) {
			// Without a network the map layout is hidden and the no_network view is shown, so map,
			// mapFragment and userInKC keep their defaults.
			if (AndroidNetworkUtilities.haveNetworkConnection(this)) {
				/* Is the user in Kansas City */
				this.userInKC = LocationDisplayUtilities.getUserInKC(this);

				slidingMenuBuilderBase.getSlidingMenu().setSlidingEnabled(false);

				/* Google Maps initiation */
				this.mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.layout_map);
				// When the fragment is not found, map stays null and populateMap is never reached
				// from here.
				if (this.mapFragment != null) {
					this.map = this.mapFragment.getMap();
					this.mapFragmentView = this.mapFragment.getView();
					this.map.getUiSettings().setZoomControlsEnabled(false);

					this.map.setOnInfoWindowClickListener(this);
					// Info windows come from the custom adapter below instead of the default
					// window.
					this.map.setInfoWindowAdapter(new GoogleMapCustomInfoWindowAdapter());

					if (this.latitude != -1 && this.longitude != -1) {
						this.populateMap();
					}
				}
			} else {
				this.findViewById(R.id.layout_map).setVisibility(View.GONE);
				this.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
		}
		else if (status == ConnectionResult.SERVICE_MISSING ||
				status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
				status == ConnectionResult.SERVICE_DISABLED) {

			/* Google Play services is missing or out of date, alert user */
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 1);
			// Request code 1 is passed to the Play services error dialog.
			dialog.show();
		}
	}
		
	/**
	 * Returns the number of markers placed, 1 or 2. With one marker the camera centres on it at
	 * zoom 15. With the listing and the user both present, the camera fits a bounds box around
	 * both points into the two sizes from getDisplayDimensions(this, 0.7, 0.5), with zero padding.
	 */
	public int populateMap() {
		LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		LatLngBounds latLngBounds = null;
		int padding = 0;
		
		List<LatLng> latLngs = new ArrayList<LatLng>();
		 
		// Clearing first keeps markers from an earlier call from stacking up.
		this.map.clear();
		LatLng itemPos = new LatLng(this.latitude, this.longitude);
		this.map.addMarker(new MarkerOptions().position(itemPos).title(this.itemTitle)
				.snippet(this.itemMeta)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapview)));
		latLngBoundsBuilder.include(itemPos);
		latLngs.add(itemPos);
		
		if (this.userInKC) {			
			this.youLatitude = AndroidLocationUtilities.getLatitude();
			this.youLongitude = AndroidLocationUtilities.getLongitude();
			// A -1 from either getter means no position is known, so only the listing marker is
			// shown.
			if (this.youLatitude != -1 && this.youLongitude != -1) {
				LatLng youPos = new LatLng(this.youLatitude, this.youLongitude);
				// The snippet is null, so the adapter hides the address line for this marker.
				map.addMarker(new MarkerOptions().position(youPos)
						.title(this.getResources().getString(R.string.LBL_CURRENT_LOCATION)).snippet(null)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapview_you)));
				latLngBoundsBuilder.include(new LatLng(this.youLatitude, this.youLongitude));
                latLngs.add(youPos);
            }
		}

		// LatLngBounds.Builder.build throws when no point was included; here the listing point is
		// always in, so the list is never empty.
		if (latLngs.size() > 0) {
			latLngBounds = latLngBoundsBuilder.build();
        }
		
		if (latLngs.size() == 1) {
			this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 15));
		} else if (latLngs.size() > 1) {
			int[] displayDimensions = AndroidDeviceUtilities.getDisplayDimensions(this, 0.7, 0.5);
			// The first dimension is passed as the width and the second as the height of the box
			// the bounds must fit in.
			this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, displayDimensions[0], displayDimensions[1], padding));
		}
		
		// Callers can tell from 1 or 2 whether the user's marker was added.
		return latLngs.size();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // The slide_out animation runs as this screen closes, and the previous screen stays as it
	    // was (no_change).
	    overridePendingTransition(R.anim.no_change, R.anim.slide_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btn_directions:
        	// The route runs from the user's position (saddr) to the listing (daddr). If the user was
        	// never located, saddr is left out and the maps app starts from the device's position.
        	String mapIntentURI = "http://maps.google.com/maps?" + (this.youLatitude != -1 && this.youLongitude != -1 ? "saddr="+ String.valueOf(this.youLatitude) +","+ String.valueOf(this.youLongitude) +"&" : "") + "daddr="+ String.valueOf(this.latitude) +","+ String.valueOf(this.longitude) +"&mode=driving";
        	// ACTION_VIEW on an http URL lets any installed handler open the route, whether a maps
        	// app or a browser.
        	Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapIntentURI));
        	startActivity(i);
        	break;
        case R.id.btn_back_to_listing:
        	// The on-screen back button reuses the hardware back path, so it gets the same closing
        	// animation.
        	this.onBackPressed();
        	break;
		default:
			// Ids this screen does not own are passed to the base activity.
			super.onClick(v);
            break;
        }
	}
	
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderVisitKC.class;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		return;
	}

	/**
	 * Builds the whole info window itself, so getInfoContents is not consulted because
	 * getInfoWindow never returns null.
	 */
	private class GoogleMapCustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		protected View infoView;
		
		public GoogleMapCustomInfoWindowAdapter() {
			// Inflated once with no parent; every marker's window reuses this single view.
			this.infoView = getLayoutInflater().inflate(R.layout.google_map_marker_info_window, null);
		}
		
		@Override
		public View getInfoWindow(Marker marker) {
			// The shared view is filled again each time a window opens, so no text from an earlier
			// marker is left behind.
			this.render(marker, this.infoView);
			return this.infoView;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
		
		protected void render(Marker marker, View view) {
			TextView tvTitle = ((TextView) view.findViewById(R.id.list_item_title));
			tvTitle.setText(marker.getTitle());
			
			TextView tvAddress = ((TextView) view.findViewById(R.id.list_item_address));
			// An empty or null snippet hides the address line, as with the user's marker;
			// otherwise the snippet is shown as the address.
			if (!TextUtils.isEmpty(marker.getSnippet())) {
				tvAddress.setVisibility(View.VISIBLE);
				tvAddress.setText(marker.getSnippet());
            } else {
            	tvAddress.setVisibility(View.GONE);
            }
		}
	}
}
