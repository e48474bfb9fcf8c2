/*
 * Shows the user's favorite events and listings, whose ids come from a Gigya feed and are matched
 * against the local database. On start, with a network connection, it registers a login listener
 * and either reuses the UID saved in gigya.txt or starts a login; the UID is URL-encoded into the
 * feed URL and fetched on a background task. The response is kept in favoritesJSONData, whose
 * numeric ids are matched first against events and then against the remaining listings before the
 * rows are sorted by name. Coming back cancelled from the detail screen clears the list and
 * fetches again.
 */
package com.telmevel.visitkc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.telmevel.frameworks.util.android.AndroidExceptionUtilities;
import com.telmevel.frameworks.util.android.AndroidFileUtilities;
import com.telmevel.frameworks.util.date.DateUtilities;
import com.telmevel.frameworks.util.string.StringUtilities;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.adapter.FullItemListAdapter;
import com.telmevel.visitkc.model.ListItemSingleValue;
import com.telmevel.visitkc.slidingmenu.SlidingMenuBuilderVisitKC;
import com.telmevel.visitkc.util.Constants;
import com.telmevel.visitkc.util.GigyaUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends ListViewActivity {
	/**
	 * Set by setGigyaUID and read by loadGigyaFavorites, which encodes it into the feed URL, so it
	 * must be set before any load.
	 */
	protected String gigyaId;
	/**
	 * The most recent feed response; loadListData reads its "favorites" array.
	 */
	protected JSONObject favoritesJSONData;
	protected TextView tLoading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        prepListViewActivity(R.layout.activity_page_list_view, R.string.TITLE_FAVORITES, true);
        // The bar stays disabled until data arrives, because prepareList enables it again.
        disableSortFilterBar();
        
        // Sorting by distance and filtering are switched off for this screen; only the name order
        // is used.
        canSortByDistance = false;
        canFilter = false;
        
        disableDistanceSortFilter();
        disableFilterBar();
    }
    
    @Override
    public void onStart() {
      super.onStart();
      if(haveNetworkConnection){
	    GSAPI.getInstance().setSocializeEventListener(new GSSocializeEventListener() {
			@Override
			public void onLogin(String provider, GSObject user, Object context) {
				GigyaUtilities.setProfile(user);
		      	// The UID is saved to gigya.txt and the favorites are loaded only once a login
		      	// profile yields a UID, so later starts can skip the login.
		      	if(GigyaUtilities.getUID() != null){
		      		setGigyaUID(GigyaUtilities.getUID(), true);
		      		loadGigyaFavorites();
		      	}
			}
			
			@Override
			public void onLogout(Object context) {
			}
			
			@Override
			public void onConnectionRemoved(String provider, Object context) {
			}
			
			@Override
			public void onConnectionAdded(String provider, GSObject user,
					Object context) {
			}
		});
    	      	
      	// A saved UID is reused with writeToFile false because it is already on disk.
      	if(AndroidFileUtilities.dataFileExists("gigya.txt", getApplicationContext())){
      		String uid = AndroidFileUtilities.readFileData("gigya.txt", getApplicationContext());
      		// Use last known UID.
      		setGigyaUID(uid, false);
      		loadGigyaFavorites();
      		
      	} else {
      		// With no saved UID the favorites load only after the listener's onLogin receives a
      		// UID.
      		GigyaUtilities.doLogin();
      	}
      } else {
  		// Without a network nothing is fetched; the loading view is hidden and the no-network
  		// message shown instead.
  		findViewById(R.id.loading).setVisibility(View.GONE);
  		TextView tNoNetwork = (TextView) findViewById(R.id.no_network);
		tNoNetwork.setVisibility(View.VISIBLE);
      }
    }
	
	protected void loadGigyaFavorites(){
    	String feed_url = Constants.URL_GIGYA_FAVORITES_DATA;
    	    	
    	try {
			// The [UID] placeholder is replaced with the form-encoded id, so a space becomes "+"
			// and reserved characters become percent escapes.
			feed_url = feed_url.replace("[UID]", URLEncoder.encode(gigyaId, "UTF-8"));
	      	new DataLoad().execute(feed_url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AndroidExceptionUtilities.mailException(this, e.getMessage(), "developer@mail.example");
		}
    }
	
	/**
	 * Called on the UI thread with each feed response. prepareList re-enables the sort bar, so in
	 * the empty case it is disabled again and the no-data text is set; otherwise the loading view
	 * is hidden.
	 */
	public void processGigyaFavoritesResponse(JSONObject result){
		favoritesJSONData = result;
		
		loadListData();
		prepareList();
		
		if(rowItems.size() == 0){
			TextView tNoData = (TextView) findViewById(R.id.no_data_msg);
			tNoData.setText(getResources().getString(R.string.LBL_NO_DATA_FAVORITES));
			disableSortFilterBar();
		} else {
			View tLoading = findViewById(R.id.loading);
			tLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Matches the feed's ids against the events table and then against listings not already shown
	 * as events. If the response has no "favorites" array the JSONException is only printed, the
	 * id set stays empty and no rows or sections are added.
	 */
	public void loadListData() {
		ArrayList<String> activeSections = new ArrayList<String>();
		
		// Keep only numeric IDs.
		Set<String> favorite_ids = new HashSet<String>();
		try {
			// Fail gracefully
			JSONArray data = favoritesJSONData.getJSONArray("favorites");
			
			for(int i = 0; i < data.length(); i++){
				String id = data.getString(i);
				boolean good = true;
				
				try{
					// Integer.parseInt rejects text like "12a" and values outside the int range,
					// and the set removes duplicates. For example, ["42","x7","42"] leaves just
					// {42}, so only digit strings reach the unquoted IN lists.
					Integer.parseInt(id);
				} catch(NumberFormatException nfe){
					good = false;
				}
				
				if(good){favorite_ids.add(id);}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Populate rowItems array list with ListItemSingleValue.java
		if(favorite_ids.size() > 0){
			// The view SQL Events
			String cols = StringUtilities.joinStringArray(new String[] {"v2_events." + "eventid", 
							  "title", 
						      "startdate",
						      "enddate",
						      "recurrence",
						      "thumbnail"}, ",");
			// Only events with listingid 0, meaning events not tied to a listing, are matched
			// here.
			String listvw_sql = "SELECT " + cols + " FROM v2_events "
					+ " WHERE eventid IN (" + StringUtilities.joinSet(favorite_ids, ",") + ")"
					+ " AND listingid = 0";
			
			// Run the query and populate the list.
	       	ArrayList<HashMap<String, String>> eventListViewData = AbstractActivity.DATABASE_HELPER.runQuery(listvw_sql);
	       	
	       	Set<String> event_ids = new HashSet<String>();		
			for (int c = 0; c < eventListViewData.size(); c++){
				HashMap<String, String> item = eventListViewData.get(c);
				
				String id			  = item.get("eventid");
				String title 		  = item.get("title");
	            String sort_title 	  = title;
				String meta 	 	  = item.get("recurrence");			
				String photo_url 	  = item.get("thumbnail");
		        Date raw_startdate	  = DateUtilities.formatDateFromString(item.get("startdate"), "yyyy-MM-dd");
		
		        // The recurrence text is the subtitle when present; otherwise the formatted start
		        // date is used, followed by " - " and the end date when the two differ, and the
		        // year is shown only for starts after HomeActivity.END_OF_YEAR.
		        if(TextUtils.isEmpty(meta)){
		        	String startdate = item.get("startdate");
			        String enddate = item.get("enddate");
			        
			        String date_format = "EEEE, MMMM d";
					if(raw_startdate.after(HomeActivity.END_OF_YEAR)){
						date_format = "EEEE, MMMM d, yyyy";
					}
					
					meta = DateUtilities.formatSQLDateString(startdate, date_format);
					if(!TextUtils.isEmpty(enddate) && !startdate.equals(enddate)){
						meta = meta.concat(" - ");
						meta = meta.concat(DateUtilities.formatSQLDateString(enddate, date_format));
					}
				}
				
				if(!URLUtil.isValidUrl(photo_url)){
					photo_url = null;
				}
				
				ListItemSingleValue row_data = new ListItemSingleValue(id, title, sort_title, meta, raw_startdate, photo_url);
				// Marks the row as an event so a tap opens it with kind 2.
				row_data.setIsListing(false);
		        if(!rowItems.contains(row_data)){
		        	rowItems.add(row_data);
		        	String fcItem = ListViewActivity.getStringJumpCharacter(title);
					if(!activeSections.contains(fcItem)){
						activeSections.add(fcItem);
					}
					// Ids taken as events are excluded from the listing query, so an id that
					// matches both appears only once, as an event.
					event_ids.add(id);
				}
			}
			
			// The view SQL Listings
			cols = StringUtilities.joinStringArray(new String[] {"listingid", 
							  "company", 
						      "sortcompany",
							  "thumbnail"}, ",");
			// The address columns come from Constants.JSON_KEYS_ADDRESS, and the same keys with
			// their separators build each listing's subtitle.
			String cols2 = StringUtilities.joinStringArray(Constants.JSON_KEYS_ADDRESS, ",");
			listvw_sql = "SELECT " + cols + "," + cols2 + " FROM v2_listings"
					+ " WHERE listingid IN (" + StringUtilities.joinSet(favorite_ids, ",") + ")"
					+ " AND listingid NOT IN (" + StringUtilities.joinSet(event_ids, ",") + ")";
			
			// Run the query and populate the list.
			ArrayList<HashMap<String, String>> listingListViewData = AbstractActivity.DATABASE_HELPER.runQuery(listvw_sql);
			
			for (int c = 0; c < listingListViewData.size(); c++){
				HashMap<String, String> item = listingListViewData.get(c);
				
				String id 			  = item.get("listingid");
				String title 		  = item.get("company");
	            String sort_title 	  = item.get("sortcompany");
				String meta 	 	  = StringUtilities.buildAddressFromHashMap(Constants.JSON_KEYS_ADDRESS,
				  	  													    Constants.JSON_KEYS_ADDRESS_SEPARATORS,
																		    item);	
											
				String photo_url 	  = null;
				
				if(URLUtil.isValidUrl(item.get("thumbnail"))){
				 	photo_url = item.get("thumbnail");
				}
				
				if(!URLUtil.isValidUrl(photo_url)){
					photo_url = null;
				}
				
				ListItemSingleValue row_data = new ListItemSingleValue(id, title, sort_title, meta, photo_url);
		        if(!rowItems.contains(row_data)){
		        	rowItems.add(row_data);
		        	String fcItem = ListViewActivity.getStringJumpCharacter(title);
					if(!activeSections.contains(fcItem)){
						activeSections.add(fcItem);
					}
				}
			}
			// Sections are set only when there were ids to match; with none the previous sections
			// stay.
			mListMain.setActiveSections(activeSections);
		}	
    }
	
	@Override
	public void prepareList(){
		// The list is re-sorted by name after the base preparation, and the sort indicator is
		// hidden because sorting is disabled here.
		super.prepareList();
		
		// Events are added before listings, so sorting by name here interleaves both kinds
		// alphabetically.
		sortList(SORT_BY_NAME);
		enableSortFilterBar();
		
		setSort(SORT_BY_NAME);
        setSortIndicator(false);
	}
	
	/**
	 * Passing true also saves the id to gigya.txt for the next start; false only keeps it in
	 * memory.
	 */
	protected void setGigyaUID(String gid, boolean writeToFile){
		gigyaId = gid;
		if(writeToFile){
			AndroidFileUtilities.writeFileData("gigya.txt", gigyaId, getApplicationContext());
		}
	}
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItemSingleValue listing_data = rowItems.get(position);
		String listing_id = listing_data.getId();
		
		// Kind 1 opens a listing and kind 2 an event, passed as "kl" with the id as "ki".
		int kind = 1;
		if(!listing_data.getIsListing()){
			kind = 2;
		}
		
		Intent intent = new Intent(this, ListingDetailActivity.class);
		intent.putExtra("ki", listing_id);		
		intent.putExtra("kt", R.string.TITLE_FAVORITES);
		intent.putExtra("kl", kind);
		
		// Request code 0 lets onActivityResult recognise the return from this detail screen.
		this.startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_in, R.anim.no_change);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Reload the favorites when the detail screen returns cancelled.
    	if(requestCode == 0 && resultCode == Activity.RESULT_CANCELED){
    		// The fetch runs asynchronously, so the list is cleared and the loading view shown
    		// now, and the rows return when processGigyaFavoritesResponse runs.
    		disableSortFilterBar();
			View tLoading = findViewById(R.id.loading);
			tLoading.setVisibility(View.VISIBLE);
			
			loadGigyaFavorites();
			
    		((FullItemListAdapter)mListMain.getAdapter()).clear();
	        ((FullItemListAdapter)mListMain.getAdapter()).setShowDistances(showDistance);
	        ((FullItemListAdapter)mListMain.getAdapter()).notifyDataSetChanged();
    	}
    }
    
    public Class<?> setSlidingMenu(){
		return SlidingMenuBuilderVisitKC.class;
	}
    
    // Fetches the favorites from Gigya off the UI thread.
	private class DataLoad extends AsyncTask<String, Void, JSONObject> {
		protected JSONObject doInBackground(String... urls) {
			// urls[0] is the feed URL built by loadGigyaFavorites; the network call stays off the
			// UI thread.
			return GigyaUtilities.talkToGigya(urls[0]);
		}

        protected void onPostExecute(JSONObject result) {
        	// Runs on the UI thread, where the list and its views can be updated.
        	processGigyaFavoritesResponse(result);
        }
    }
}
