/*
 * Each array lists a table's columns in a fixed order; passed to
 * SQLiteDatabaseHelper.buildInsertStatement, that order becomes the order of the ? placeholders
 * that values are bound to.
 */
package com.telmevel.visitkc.util;

/**
 * Column lists of the local tables, in the order the feeds are stored.
 */
public class DatabaseTableConstants {

	// In the order of the category groupings feed's data array
	public static final String[] CATEGORY_GROUPINGS_ALL = { "events", "coupons", "things_to_do", "places_to_eat" };

	public static final String[] COLS_CATEGORY_GROUPINGS_TABLE = { "parenttype", "catname", "defaultgroup" };

	/**
	 * The listingid column also appears in the listing category, event and coupon column lists.
	 */
	public static final String[] COLS_LISTING_TABLE = { "listingid", "company", "sortcompany", "region", "latitude", "longitude",
			"thumbnail", "photofile", "description", "url_visitkc", "website", "tollfree", "phone", "address", "city", "state", "zip" };
	public static final String[] COLS_LISTINGCATEGORY_TABLE = { "listingid", "catname", "subcatname" };

	/**
	 * Events keep a listingid as well as their eventid, and the event category and region lists
	 * repeat eventid.
	 */
	public static final String[] COLS_EVENT_TABLE = { "eventid", "listingid", "title", "startdate", "enddate", "recurrence", "times",
			"location", "latitude", "longitude", "description", "thumbnail", "imagefile", "url_visitkc", "weburl", "phone" };
	public static final String[] COLS_EVENTCATEGORY_TABLE = { "eventid", "catname" };
	public static final String[] COLS_EVENTREGION_TABLE = { "eventid", "region" };

	/**
	 * Coupons carry the same address, city, state and zip columns that Constants.JSON_KEYS_ADDRESS
	 * joins for display.
	 */
	public static final String[] COLS_COUPON_TABLE = { "couponid", "listingid", "company", "sortcompany", "offertitle", "offertext",
			"url_visitkc", "phone", "address", "city", "state", "zip" };
	public static final String[] COLS_COUPONCATEGORY_TABLE = { "couponid", "couponcatname" };
}
