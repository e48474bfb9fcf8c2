/*
 * Lists the listings of one category group from the local SQLite database, with two filters whose
 * options and defaults also come from the database. The intent supplies the category key and the
 * title. A background task loads filter one, then filter two (which reads filter one's selection),
 * then the rows, and the UI thread then prepares the filters and the list. Changing the filters
 * clears the adapter and rebuilds the rows through applyDataFilters. Tapping a row opens
 * ListingDetailActivity for that listing.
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
import com.telmevel.visitkc.util.Constants;
import com.telmevel.visitkc.util.LocationDisplayUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CategoryListingActivity extends ListViewActivity {

    /**
     * Set to empty rather than null when the intent has no key, so the equals checks below can run
     * without a null check.
     */
    protected String categoryKey = "";
    /**
     * A string resource id that is shown in the header and passed on to the detail screen; it
     * defaults to TITLE_THINGS_TO_DO.
     */
    protected int title;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryKey = ((getIntent().getStringExtra("kg") == null) ? "" : getIntent().getStringExtra("kg"));
        title = getIntent().getIntExtra("kt",R.string.TITLE_THINGS_TO_DO);

        prepListViewActivity(R.layout.activity_page_list_view, title, true);
        setSort(SORT_BY_NAME);
        setSortIndicator(false);

        filterOneTitle = getResources().getString(R.string.LBL_FILTER_CATEGORY);
        filterTwoTitle = getResources().getString(R.string.LBL_FILTER_SUBCATEGORY);
		
		// Only the things_to_do key marks filter two as depending on filter one's choice.
		if (categoryKey.equals("things_to_do")) {
			filterTwoIsDependent = true;
		}

        new DataLoad().execute();
    }
	
	// Build the list rows from the currently selected filters
	@Override
	public void loadListData() {

		// Both lists are put in by the two filter loaders, so this must run after them, as
		// DataLoad does.
		ArrayList<String> fOne = filterDataSelected.get(filterOneTitle);
		ArrayList<String> fTwo = filterDataSelected.get(filterTwoTitle);

        // The placeholder at index 0 is removed from the stored selection lists themselves, so
        // after the first load they hold only real choices.
        if (fOne.size() > 0 && fOne.get(0) == "skipme") {fOne.remove(0);}
        if (fTwo.size() > 0 && fTwo.get(0) == "skipme") {fTwo.remove(0);}
		
		String fOneCol;
		// For things_to_do, filter one chooses categories; for every other key it chooses regions.
		if (categoryKey.equals("things_to_do")) {
			fOneCol = "v2_listingcategory.catname";
		} else {
			fOneCol = "region";
		}
		String filterOneSQL;
        // An empty selection adds no condition, so every value passes this filter; otherwise the
        // clause keeps only rows whose column is in the selected values.
        if (fOne.size() == 0) {
            filterOneSQL = "";
        } else {
            filterOneSQL = " AND " + fOneCol + " IN ('" + StringUtilities.joinArrayListForSQL(fOne, "','") + "')";
        }

		String filterTwoSQL;
        if (fTwo.size() == 0) {
            filterTwoSQL = "";
        } else {
            filterTwoSQL = " AND v2_listingcategory.subcatname IN ('" + StringUtilities.joinArrayListForSQL(fTwo, "','") + "')";
        }
		
		// For keys other than things_to_do, rows are limited to the categories marked as the
		// default group under this parent type in v2_categorygroupings.
		String categoryFilterSQL = "";
		if (!categoryKey.equals("things_to_do")) {
			Set<String> listingCategories = new HashSet<String>();
            ArrayList<HashMap<String, String>> listingCategoriesData = DATABASE_HELPER.runQuery(
                    "SELECT catname FROM v2_categorygroupings WHERE parenttype = '" + categoryKey.replace("'", "''") + "' AND defaultgroup IS 'true'");
			for (int c = 0; c < listingCategoriesData.size(); c++) {
				HashMap<String, String> item = listingCategoriesData.get(c);
				listingCategories.add(item.get("catname"));
			}
			categoryFilterSQL = " AND v2_listingcategory.catname IN ('" + StringUtilities.joinArrayListForSQL(new ArrayList<String>(listingCategories), "','") + "')";		
		}
		
		String cols = StringUtilities.joinStringArray(new String[]{"listingid","company","latitude","longitude","sortcompany","thumbnail"}, ",");
		String cols2 = StringUtilities.joinStringArray(Constants.JSON_KEYS_ADDRESS, ",");
		// Joins listings to their category rows, so a listing in several matching categories comes
		// back more than once; the rowItems.contains check below skips an item when an equal one
		// is already present.
		String listQuery = "SELECT v2_listings." + cols + "," + cols2 + 
						   " FROM v2_listings,v2_listingcategory " +
						   "WHERE v2_listings.listingid = v2_listingcategory.listingid" + categoryFilterSQL + filterOneSQL + filterTwoSQL +
						   " ORDER BY sortcompany";

        ArrayList<HashMap<String, String>> listViewData = DATABASE_HELPER.runQuery(listQuery);

		for (int c = 0; c < listViewData.size(); c++) {
			HashMap<String,String> item = listViewData.get(c);
			String id = item.get("listingid");
			String title = item.get("company");
			String sortTitle = item.get("sortcompany");
			// Meta text is the address, built from the same address columns that were selected.
			String meta = StringUtilities.buildAddressFromHashMap(Constants.JSON_KEYS_ADDRESS, Constants.JSON_KEYS_ADDRESS_SEPARATORS, item);

            String photoURL;
            // A thumbnail that is not a valid URL becomes null.
            if (URLUtil.isValidUrl(item.get("thumbnail"))) {
                photoURL = item.get("thumbnail");
            } else {
                photoURL = null;
            }

            // -1 marks a missing coordinate; the distance branch below tests only latitude.
            double latitude;
            if (!TextUtils.isEmpty(item.get("latitude"))) {
                latitude = Double.valueOf(item.get("latitude"));
            } else {
                latitude = -1d;
            }

            double longitude;
            if (!TextUtils.isEmpty(item.get("longitude"))) {
                longitude = Double.valueOf(item.get("longitude"));
            } else {
                longitude = -1d;
            }
                
            if (!URLUtil.isValidUrl(photoURL)) {
                photoURL = null;
            }
		
            ListItemSingleValue listItem = new ListItemSingleValue(id, title, sortTitle, meta, photoURL, latitude, longitude);

            // With a latitude, distance is measured from the user when getUserIsInKC is true and
            // from the city centre otherwise, each with its own label. It is computed for every
            // row, but it is flagged for display only under the distance sort. Rows without a
            // latitude get only the not-available label.
            if (latitude != -1d) {
                boolean showDistance;
                double distance;
                // Distance is displayed only when the distance sort is active.
                if (getSort() == SORT_BY_DISTANCE) {
                    showDistance = true;
                } else {
                    showDistance = false;
                }
                if (getUserIsInKC()) {
                    listItem.setDistanceLabel(getResources().getString(R.string.VAL_DISTANCE_MILES_IN_RANGE));
                    distance = AndroidLocationUtilities.getDistanceFromUser(this, false, latitude, longitude);
                } else {
                    listItem.setDistanceLabel(getResources().getString(R.string.VAL_DISTANCE_MILES_OUT_OF_RANGE));
                    distance = LocationDisplayUtilities.getDistanceFromCityCenter(latitude, longitude);
                }

                listItem.setDistance(distance);
                listItem.setShowDistance(showDistance);
            } else {
                listItem.setDistanceLabel(getResources().getString(R.string.VAL_DISTANCE_MILES_NA));
            }

            // The first character used for jumping is recorded once per new title, and the
            // collected sections are handed to the list after the loop.
            if (!rowItems.contains(listItem)) {
                rowItems.add(listItem);
                String fcItem = ListViewActivity.getStringJumpCharacter(title);
                if (!activeSections.contains(fcItem)) {
                    activeSections.add(fcItem);
                }
            }
		}
		mListMain.setActiveSections(activeSections);
		
	}
	
	/**
	 * Index 0 of both lists is a header: the filter label in the option list and the placeholder
	 * in the selection list. For things_to_do, every category under that parent is offered, and
	 * those whose defaultgroup parses as true (case-insensitive "true") are preselected.
	 * Otherwise, distinct non-empty regions are offered with nothing preselected.
	 */
	@Override
	protected void loadListDataFilterOne() {

        ArrayList<String> filterAll = new ArrayList<String>();
        ArrayList<String> filterSelected = new ArrayList<String>();

        String filterQuery;
		if (categoryKey.equals("things_to_do")) {
            filterAll.add(getResources().getString(R.string.LBL_FILTER_CATEGORY));
            filterSelected.add("skipme");
			filterQuery = "SELECT catname, defaultgroup FROM  v2_categorygroupings WHERE parenttype = '" + categoryKey.replace("'", "''") + "' ORDER BY catname";
		} else {
            filterAll.add(getResources().getString(R.string.LBL_FILTER_REGION));
            filterSelected.add("skipme");
			filterQuery = "SELECT DISTINCT(region) FROM v2_listings  WHERE region <> '' ORDER BY region";
		}
		
		ArrayList<HashMap<String, String>> filterData =  DATABASE_HELPER.runQuery(filterQuery);

		for (int c = 0; c < filterData.size(); c++) {
			HashMap<String, String> item = filterData.get(c);
			if (categoryKey.equals("things_to_do")) {
                String catName = item.get("catname");
                filterAll.add(catName);
                if (Boolean.valueOf(item.get("defaultgroup"))) {
                    filterSelected.add(catName);
                }
			} else {
                filterAll.add(item.get("region"));
			}
		}

        // Replaces any earlier lists stored under this filter's title.
        this.filterData.put(filterOneTitle,filterAll);
        filterDataSelected.put(filterOneTitle,filterSelected);
	}
	
	// Subcategory filter data, narrowed to the selected category for things to do
	@Override
	protected void loadListDataFilterTwo() {

        ArrayList<String> filterAll = new ArrayList<String>();
        ArrayList<String> filterSelected = new ArrayList<String>();
		
		String parentCat = "";
        String lbl;
		// places_to_eat labels filter two as cuisine; every other key uses subcategory.
		if (categoryKey.equals("places_to_eat")) {
            lbl = getResources().getString(R.string.LBL_FILTER_CUISINE);
		} else {
            lbl = getResources().getString(R.string.LBL_FILTER_SUBCATEGORY);
		}
        filterAll.add(lbl);
        // Filter two never has a preselected value; its selection starts with only the
        // placeholder.
        filterSelected.add("skipme");

        if (categoryKey.equals("things_to_do")) {
            // The first selected category, past the "skipme" placeholder that the first load puts
            // at index 0, is the parent category. With none selected, subcategories are not
            // narrowed by category.
            if (filterDataSelected.get(filterOneTitle).size() == 1 && filterDataSelected.get(filterOneTitle).get(0) != "skipme") {
                parentCat = filterDataSelected.get(filterOneTitle).get(0);
            } else if (filterDataSelected.get(filterOneTitle).size() > 1) {
                parentCat = filterDataSelected.get(filterOneTitle).get(1);
            }
		}

		// Offers only subcategories that occur on listings in categories of this parent type,
		// limited to parentCat when one was chosen; single quotes are doubled so the values stay
		// inside their SQL literals.
		String filterQuery = "SELECT DISTINCT(v2_listingcategory.subcatname) " +
						     "FROM v2_listings, v2_listingcategory, v2_categorygroupings  " +
						     "WHERE v2_listings.listingid = v2_listingcategory.listingid " +
						     "AND v2_categorygroupings.catname = v2_listingcategory.catname " +
						     "AND parenttype = '" + categoryKey.replace("'", "''") + "'" + (!parentCat.equals("")?" AND v2_listingcategory.catname = '" + parentCat.replace("'", "''") + "'":"") +
						     " ORDER BY v2_listingcategory.subcatname";
		
		
		ArrayList<HashMap<String, String>> filterData = DATABASE_HELPER.runQuery(filterQuery);
			
		for (int c = 0; c < filterData.size(); c++) {
			HashMap<String,String> item = filterData.get(c);
            filterAll.add(item.get("subcatname"));
		}

        this.filterData.put(filterTwoTitle,filterAll);
        filterDataSelected.put(filterTwoTitle,filterSelected);
	}

    /**
     * Empties the adapter and refreshes the list before the rows are rebuilt from the new
     * selections, then prepares the list and runs the parent's filter step.
     */
    @Override
    protected void applyDataFilters() {

        ((FullItemListAdapter) mListMain.getAdapter()).clear();
        ((FullItemListAdapter) mListMain.getAdapter()).notifyDataSetChanged();

        loadListData();
        prepareList();
        super.applyDataFilters();
    }
	
	/**
	 * position indexes rowItems directly, so the list must show rowItems in that order. The detail
	 * screen receives the listing id, the title resource and the value 1 as extras.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ListItemSingleValue lis = rowItems.get(position);
		Intent i = new Intent(this, ListingDetailActivity.class);
		i.putExtra("ki",lis.getId());
		i.putExtra("kt",title);
        i.putExtra("kl",1);
		startActivity(i);

        overridePendingTransition(R.anim.slide_in,R.anim.no_change);
	}

    /**
     * Supplies the builder that createSlidingMenu instantiates, which gives this screen a sliding
     * menu.
     */
    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderVisitKC.class;
    }

    /**
     * Filter one loads first because filter two reads its selection. The list load needs both
     * selections. prepListDataFilters and prepareList run on the UI thread after the background work.
     */
    private class DataLoad extends AsyncTask<Void, Void, Boolean> {

        /**
         * All database queries run here, off the UI thread, in the order the filters depend on.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            loadListDataFilterOne();
            loadListDataFilterTwo();
            loadListData();
            return true;
        }

        /**
         * Runs on the UI thread once the loads finish, so views are touched only here.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            prepListDataFilters();
            prepareList();
        }
    }
}
