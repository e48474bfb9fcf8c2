/*
 * Builds a list screen of coupons from the local database, one row per company, with a category
 * filter and a region filter. On creation a background task loads both sets of filter options and
 * then the coupon rows, and the UI thread then prepares the filters and the list. Filter choices
 * live in the shared filterData and filterDataSelected maps, keyed by the two filter titles, so
 * those titles must be set before the task starts. Changing the filters rebuilds the rows on the
 * UI thread, and tapping a row opens the detail screen for that coupon.
 */
package com.telmevel.visitkc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;

import com.telmevel.frameworks.util.android.AndroidLocationUtilities;
import com.telmevel.frameworks.util.string.StringUtilities;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.adapter.FullItemListAdapter;
import com.telmevel.visitkc.model.ListItemSingleValue;
import com.telmevel.visitkc.slidingmenu.SlidingMenuBuilderVisitKC;
import com.telmevel.visitkc.util.LocationDisplayUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponsActivity extends ListViewActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        prepListViewActivity(R.layout.activity_page_list_view, R.string.TITLE_COUPONS, true);
        
        // Starts sorted by name, so rows keep the company-name order from the query and no
        // distance is shown until the sort changes to distance.
        setSort(SORT_BY_NAME);
        setSortIndicator(false);
        
        // Both titles are the keys the loaders and loadListData use in filterData and
        // filterDataSelected, so they must be assigned before DataLoad runs.
        filterOneTitle = getResources().getString(R.string.LBL_FILTER_CATEGORY);
        filterTwoTitle = getResources().getString(R.string.LBL_FILTER_REGION);
        
        new DataLoad().execute();
    }

    /**
     * Turns the current filter selections into extra SQL conditions, runs one joined query and
     * adds a row for each result not already in rowItems, collecting the first-character jump
     * sections as it goes. It runs on the background thread from DataLoad and on the UI thread
     * from applyDataFilters.
     */
    public void loadListData() {
    	// Populate rowItems array list with ListItemSingleValue.java
    	ArrayList<String> activeSections = new ArrayList<String>();
		
		// Watch for filters.
		String filter_one_sql = "";
		String filter_two_sql = "";
		
		// Both lists are put by the two filter loaders, each starting with the "skipme"
		// placeholder in front of the real selection.
		ArrayList<String> filter_one_val = filterDataSelected.get(filterOneTitle);
		ArrayList<String> filter_two_val = filterDataSelected.get(filterTwoTitle);
		
		// The placeholder is removed from the stored selection list itself, so it is dropped only
		// on the first call and later calls see just the real values.
		if(filter_one_val.size() > 0 && filter_one_val.get(0) == "skipme"){
			filter_one_val.remove(0);
		}
		if(filter_two_val.size() > 0 && filter_two_val.get(0) == "skipme"){
			filter_two_val.remove(0);
		}
		
		// An empty selection adds no condition, so every category passes; otherwise the selected
		// names are joined into a quoted IN list.
		if(filter_one_val.size() == 0){
			filter_one_sql = "";
		} else {
			filter_one_sql = " AND couponcatname IN ('" + StringUtilities.joinArrayListForSQL(filter_one_val, "','") + "')";
		}
		
		if(filter_two_val.size() == 0){
			filter_two_sql = "";
		} else {
			filter_two_sql = " AND v2_listings.region IN ('" + StringUtilities.joinArrayListForSQL(filter_two_val, "','") + "')";
    	}
		
		// The view SQL
		String cols = StringUtilities.joinStringArray(new String[] {"v2_coupons." + "couponid", 
				  "v2_coupons." + "listingid", 
				  "v2_coupons." + "company",
				  "latitude", "longitude", 
				  "v2_coupons." + "sortcompany",
				  "thumbnail",
				  "offertitle"}, ",");
		
		// Each coupon is joined to its listing, for region and coordinates, and to its categories.
		// GROUP BY company collapses a company with several coupons or categories into one row,
		// and ORDER BY sortcompany gives the name order.
		String listvw_sql = "SELECT " + cols + " FROM v2_coupons, v2_listings, v2_couponcategory WHERE v2_coupons.couponid = v2_couponcategory.couponid AND v2_coupons.listingid = v2_listings.listingid" + filter_one_sql + filter_two_sql + " GROUP BY v2_coupons.company ORDER BY v2_coupons.sortcompany";
		ArrayList<HashMap<String, String>> listViewData = AbstractActivity.DATABASE_HELPER.runQuery(listvw_sql);
		
		for (int c = 0; c < listViewData.size(); c++){
			HashMap<String, String> item = listViewData.get(c);
			
			String id 			  = item.get("couponid");
			String title 		  = item.get("company");
            String sort_title 	  = item.get("sortcompany");
			String meta 	 	  = item.get("offertitle"); 
										
			String photo_url 	  = null;
			// -1 marks a missing coordinate; only lat is checked later to decide whether a
			// distance can be computed.
			double lat 			  = -1;
			double lon 			  = -1;				
			
			// The thumbnail is kept only when it parses as a valid URL, otherwise the row gets no
			// photo.
			if(URLUtil.isValidUrl(item.get("thumbnail"))){
			 	photo_url = item.get("thumbnail");
			}	        
	        
	        if(!TextUtils.isEmpty(item.get("latitude"))){
	        	// Double.valueOf throws NumberFormatException if the column holds non-numeric
	        	// text.
	        	lat = Double.valueOf(item.get("latitude"));
	        }
	        if(!TextUtils.isEmpty(item.get("longitude"))){
	        	lon = Double.valueOf(item.get("longitude"));
	        }
			
			if(!URLUtil.isValidUrl(photo_url)){
				photo_url = null;
			}
			ListItemSingleValue row_data = new ListItemSingleValue(id, title, sort_title, meta, photo_url, lat, lon);
			// Distance comes from the user when they are in the city and from the city centre
			// otherwise, each with its own label. It is only shown when the distance sort is active.
			if(lat != -1){
				double distance = -1;
				boolean show_distance = false;
				if(this.getSort() == SORT_BY_DISTANCE){
					show_distance = true;
				}
				
				if(getUserIsInKC()){
					row_data.setDistanceLabel(getResources().getString(R.string.VAL_DISTANCE_MILES_IN_RANGE));
					distance = AndroidLocationUtilities.getDistanceFromUser(this, false, lat, lon);
				} else {
					row_data.setDistanceLabel(getResources().getString(R.string.VAL_DISTANCE_MILES_OUT_OF_RANGE));
					distance = LocationDisplayUtilities.getDistanceFromCityCenter(lat, lon);				
				}
				row_data.setDistance(distance);
				row_data.setShowDistance(show_distance);
				
				
			} else {
				row_data.setDistanceLabel(getResources().getString(R.string.VAL_DISTANCE_MILES_NA));
			}
			
			// Only a newly added row contributes a jump section, and each first character is
			// recorded once.
			if(!rowItems.contains(row_data)){
	        	rowItems.add(row_data);
	        	String fcItem = ListViewActivity.getStringJumpCharacter(title);
				if(!activeSections.contains(fcItem)){
					activeSections.add(fcItem);
				}
			}
		}
		
		mListMain.setActiveSections(activeSections);
    }
	
	/**
	 * Fills the category filter: the full list starts with the filter label and the selection
	 * starts with the "skipme" placeholder, followed by every coupon category name in alphabetical
	 * order.
	 */
	protected void loadListDataFilterOne(){
    	ArrayList<String> filterAll = new ArrayList<String>();
    	ArrayList<String> filterSelected = new ArrayList<String>();
    	
    	filterAll.add(getResources().getString(R.string.LBL_FILTER_CATEGORY));
    	filterSelected.add("skipme");
    	
    	String filter_query = "SELECT catname, defaultgroup FROM  v2_categorygroupings WHERE parenttype = 'coupons' ORDER BY catname";
    	ArrayList<HashMap<String, String>> filterData = AbstractActivity.DATABASE_HELPER.runQuery(filter_query);
		
		for (int c = 0; c < filterData.size(); c++){
			HashMap<String, String> item =  filterData.get(c);
	
			String catname = item.get("catname");
			filterAll.add(catname);
			// Boolean.valueOf is true only for the text "true" in any case, so null, "1" or "yes"
			// leave the category unselected by default.
			if(Boolean.valueOf(item.get("defaultgroup"))){
				filterSelected.add(catname);
			}
		}
		
    	this.filterData.put(filterOneTitle, filterAll);
      	filterDataSelected.put(filterOneTitle, filterSelected);
    }
    
	/**
	 * Fills the region filter from the regions of listings that have coupons, excluding empty
	 * regions. Unlike categories, nothing is preselected, so the selection holds only the
	 * placeholder and all regions pass at first.
	 */
	protected void loadListDataFilterTwo(){
    	ArrayList<String> filterAll = new ArrayList<String>();
    	ArrayList<String> filterSelected = new ArrayList<String>();
    	
    	filterAll.add(getResources().getString(R.string.LBL_FILTER_REGION));
    	filterSelected.add("skipme");
    	
    	String filter_query = "SELECT DISTINCT(region) FROM v2_coupons, v2_listings  WHERE v2_coupons.listingid = v2_listings.listingid AND region <> '' ORDER BY region";
    	ArrayList<HashMap<String, String>> filterData = AbstractActivity.DATABASE_HELPER.runQuery(filter_query);
		
		for (int c = 0; c < filterData.size(); c++){
			HashMap<String, String> item =  filterData.get(c);
	
			String item_value = item.get("region");
			filterAll.add(item_value);
		}
		
    	this.filterData.put(filterTwoTitle, filterAll);
      	filterDataSelected.put(filterTwoTitle, filterSelected);
    }
    
    // Apply user selected filters (Category and Region)
    protected void applyDataFilters(){
    	((FullItemListAdapter)mListMain.getAdapter()).clear();
		((FullItemListAdapter)mListMain.getAdapter()).notifyDataSetChanged();
		
		// Rows are rebuilt on the UI thread with the current selection after the adapter is
		// emptied; the filters and list are then refreshed before the base class finishes.
		loadListData();
		prepListDataFilters();
		prepareList();
		
		super.applyDataFilters();
    }
    
    /**
     * The position indexes rowItems, so it must match the adapter order. The coupon id goes out as
     * "ki", the title resource as "kt" and the value 3 as "kl".
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItemSingleValue listing_data = rowItems.get(position);
		String listing_id = listing_data.getId();
		
		Intent intent = new Intent(this, ListingDetailActivity.class);
		intent.putExtra("ki", listing_id);		
		intent.putExtra("kt", R.string.TITLE_COUPONS);
		intent.putExtra("kl", 3);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.no_change);
    }
    
    public Class<?> setSlidingMenu(){
		return SlidingMenuBuilderVisitKC.class;
	}
    
    // Loads the filters and list data off the UI thread.
	private class DataLoad extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... urls) {
			// Both filter loaders run before loadListData, which reads the selections they create.
			loadListDataFilterOne();
			loadListDataFilterTwo();
			loadListData();

			return true;
		}

        /**
         * Runs on the UI thread, so the filter and list views are only touched here, after all
         * data is loaded.
         */
        protected void onPostExecute(Boolean result) {
        	prepListDataFilters();
        	prepareList();
        }
    }
}
