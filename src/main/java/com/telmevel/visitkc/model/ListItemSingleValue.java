/*
 * Holds one row of a list, which can be a listing, header, event or coupon entry, with its texts,
 * photo URL, optional date, coordinates and distance. The constructors fill different subsets of
 * these fields, and one of them reads five string fields from a JSON object using keys the caller
 * names. Two items are equal when their sort titles match, and getSortTitle falls back to the
 * title when no sort title is set, so items with different ids can still count as equal. hashCode
 * returns a constant, which keeps it consistent with that equality.
 */
package com.telmevel.visitkc.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemSingleValue {

	protected String id, title, sortTitle, meta, photoURL;
	/**
	 * Empty until a caller sets it; no constructor fills it.
	 */
	protected String distanceLabel = "";
	/**
	 * Only distance has an initializer here: it is -1 until a constructor or setter gives it a
	 * value, while latitude and longitude start at 0.
	 */
	protected double latitude, longitude, distance = -1;
	/**
	 * Every item starts as a listing that shows its distance and is not a header, event or coupon;
	 * only the setters change these flags.
	 */
	protected boolean showDistance = true, isListing = true, isHeader = false, isEvent = false, isCoupon = false;
	protected Date date;
	
	/**
	 * Sets only the title, so getSortTitle falls back to it, and id, meta and photo URL stay null.
	 */
	public ListItemSingleValue(String title) {
		super();
		this.title = title;
	}
	
	public ListItemSingleValue(String id, String title) {
		super();
		this.id = id;
		this.title = title;
	}

	public ListItemSingleValue(String id, String title, String meta) {
		super();
		this.id = id;
		this.title = title;
		this.meta = meta;
	}

	public ListItemSingleValue(String id, String title, String meta, String photoURL) {
		super();
		this.id = id;
		this.title = title;
		this.meta = meta;
		this.photoURL = photoURL;
	}
	
	public ListItemSingleValue(String id, String title, String sortTitle, String meta, String photoURL) {
		super();
		this.id = id;
		this.title = title;
		this.sortTitle = sortTitle;
		this.meta = meta;
		this.photoURL = photoURL;
	}
	
	public ListItemSingleValue(String id, String title, String sortTitle, String meta, String photoURL, double latitude, double longitude) {
		super();
		this.id = id;
		this.title = title;
		this.sortTitle = sortTitle;
		this.meta = meta;
		this.photoURL = photoURL;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public ListItemSingleValue(String id, String title, String sortTitle, String meta, String photoURL, double latitude, double longitude, double distance) {
		super();
		this.id = id;
		this.title = title;
		this.sortTitle = sortTitle;
		this.meta = meta;
		this.photoURL = photoURL;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
	}
	
	public ListItemSingleValue(String id, String title, String sortTitle, String meta, Date date, String photoURL) {
		super();
		this.id = id;
		this.title = title;
		this.sortTitle = sortTitle;
		this.meta = meta;
		this.date = date;
		this.photoURL = photoURL;
	}
	
	public ListItemSingleValue(String id, String title, String sortTitle, String meta, Date date, String photoURL, double latitude, double longitude, double distance) {
		super();
		this.id = id;
		this.title = title;
		this.sortTitle = sortTitle;
		this.meta = meta;
		this.date = date;
		this.photoURL = photoURL;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
	}
	
	/**
	 * With no sort title given, getSortTitle returns the title; the coordinates stay 0 and the
	 * distance stays -1.
	 */
	public ListItemSingleValue(String id, String title, String meta, Date date, String photoURL){
		super();
		this.id = id;
		this.title = title;
		this.meta = meta;
		this.date = date;
		this.photoURL = photoURL;
	}
	
	/**
	 * Reads the id, title, sort title, meta and photo URL in that order. If a key is absent, the
	 * JSONException is logged and not rethrown, so fields read before it keep their values, the
	 * rest stay null, and the distance stays -1.
	 */
	public ListItemSingleValue(JSONObject jObj, String idKey, String titleKey, String sortTitleKey, String metaKey, String photoKey){	
		try {
			this.id = jObj.getString(idKey);
			this.title = jObj.getString(titleKey);
			this.sortTitle = jObj.getString(sortTitleKey);
			this.meta = jObj.getString(metaKey);
			this.photoURL = jObj.getString(photoKey);
		} catch (JSONException e) {
			Log.e("ListItemSingleValue readJSONObject exception", e.toString());
		} 
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 1, so items that are equal by sort title always share a hash
		// code, but hash-based collections put all items in one bucket.
		return 1;
	}	
	
	@Override
	public boolean equals(Object obj) {
		// Compares the effective sort titles; for example, an item with an empty sort title and
		// the title "Zoo" equals one whose sort title is "Zoo", whatever their ids.
		if (!(obj instanceof ListItemSingleValue))
			return false;
		else if (((ListItemSingleValue) obj).getSortTitle().equals(this.getSortTitle()))
			return true;
		else 
			return false;
	}
	
	/**
	 * Returns the same value as getDistance, so it is -1 for items never given a distance.
	 */
	public double getSortDistance() {
		return this.getDistance();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSortTitle() {
		// if this object does not have a sort title field, use its title
		if (TextUtils.isEmpty(this.sortTitle) == true) {
			return title;
		}
		return sortTitle;
	}

	public void setSortTitle(String sortTitle) {
		this.sortTitle = sortTitle;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getDistanceLabel() {
		return distanceLabel;
	}

	public void setDistanceLabel(String distanceLabel) {
		this.distanceLabel = distanceLabel;
	}

	public boolean getShowDistance() {
		return showDistance;
	}

	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}

	public boolean getIsListing() {
		return isListing;
	}

	public void setIsListing(boolean isListing) {
		this.isListing = isListing;
	}
	
	public boolean getIsHeader() {
		return isHeader;
	}

	public void setIsHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public boolean getIsEvent() {
		return isEvent;
	}

	public void setIsEvent(boolean isEvent) {
		this.isEvent = isEvent;
	}

	public boolean getIsCoupon() {
		return isCoupon;
	}

	public void setIsCoupon(boolean isCoupon) {
		this.isCoupon = isCoupon;
	}
}
