package com.telmevel.visitkc.util;

/**
 * Every feed and favourites address starts with the server address that the system property
 * "visitkc.server" gives (http://localhost:8080 when it is not set).
 */
public class Constants {

	/**
	 * Read once, when the class loads; setting the property afterwards changes none of these
	 * addresses.
	 */
	public static final String URL_SERVER = System.getProperty("visitkc.server", "http://localhost:8080");

	public static final String URL_FEED_CATEGORY_GROUPINGS_DATA = URL_SERVER + "/feeds/category_groupings";
	public static final String URL_FEED_LISTINGS_DATA = URL_SERVER + "/feeds/listings";
	public static final String URL_FEED_EVENTS_DATA = URL_SERVER + "/feeds/events";
	public static final String URL_FEED_COUPONS_DATA = URL_SERVER + "/feeds/coupons";

	// [UID] and [ID] are replaced with the signed-in user's UID and the item's id
	public static final String URL_GIGYA_FAVORITES_DATA = URL_SERVER + "/favorites?uid=[UID]";
	public static final String URL_GIGYA_FAVORITES_ADD = URL_SERVER + "/favorites/add?uid=[UID]&id=[ID]";
	public static final String URL_GIGYA_FAVORITES_REMOVE = URL_SERVER + "/favorites/remove?uid=[UID]&id=[ID]";

	// Address columns in display order, each followed by its separator
	public static final String[] JSON_KEYS_ADDRESS = { "address", "city", "state", "zip" };
	/**
	 * Must stay the same length as JSON_KEYS_ADDRESS. The four values join as "address, city,
	 * state zip".
	 */
	public static final String[] JSON_KEYS_ADDRESS_SEPARATORS = { ", ", ", ", " ", "" };

	// The ad shows on these counts of screens opened since the count last restarted
	public static final Integer[] SHOW_AD_ON_SCREEN_COUNTS = { 2, 6, 12 };
	// The screen count restarts a day after it was last restarted
	public static final long SHOW_AD_COUNT_EXPIRES = 24L * 60 * 60 * 1000;
}
