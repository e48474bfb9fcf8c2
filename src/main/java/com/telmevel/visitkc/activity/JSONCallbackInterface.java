/*
 * Declares four no-argument callbacks, one each for events, listings, category groupings and
 * coupons, each allowed to throw JSONException or IOException to its caller.
 */
package com.telmevel.visitkc.activity;

import java.io.IOException;

import org.json.JSONException;

public interface JSONCallbackInterface {
	void processEventsDataResponse() throws JSONException, IOException;
	void processListingsDataResponse()throws JSONException, IOException;
	void processCategoryGroupingsResponse() throws JSONException, IOException;
	void processCouponsResponse() throws JSONException, IOException;
}
