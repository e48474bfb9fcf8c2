/*
 * Searches locally stored listings, upcoming events and coupons for the words typed into the
 * search field. A tap on submit clears the old results and shows a loading view. A task then hides
 * the keyboard, and its onPostExecute runs runSearch, which calls searchData. searchData runs
 * three database queries, keeps the rows whose text holds every search word, drops rows whose
 * title repeats, and appends a header row plus the sorted matches for each category to rowItems.
 * The list view shows rowItems through one adapter, and a tap on a non-header row opens
 * ListingDetailActivity with a type code and the item id.
 */
package com.telmevel.visitkc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telmevel.frameworks.util.android.AndroidExceptionUtilities;
import com.telmevel.frameworks.util.date.DateUtilities;
import com.telmevel.frameworks.util.string.StringUtilities;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.adapter.SearchItemListAdapter;
import com.telmevel.visitkc.model.ListItemSingleValue;
import com.telmevel.visitkc.slidingmenu.SlidingMenuBuilderVisitKC;
import com.telmevel.visitkc.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SearchActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	protected EditText searchField;
	protected Button searchSubmit;
	protected ListView results;
	
	protected SearchItemListAdapter ilAdapter;
	
    /**
     * Null until the first search. Afterwards it holds the header and result rows in display
     * order, and list positions index straight into it.
     */
    protected List<ListItemSingleValue> rowItems;
    
    /**
     * Category codes for buildResultsHeader. They share their numbers with the "kl" values sent by
     * onItemClick.
     */
    final protected static int RESULTS_LISTINGS = 1;
    final protected static int RESULTS_EVENTS = 2;
    final protected static int RESULTS_COUPONS = 3;

    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.prepActivity(R.layout.activity_page_search, R.string.TITLE_SEARCH, true);
        
        this.searchField = (EditText) this.findViewById(R.id.txt_search_field);
        this.searchSubmit = (Button) this.findViewById(R.id.btn_search_submit);
        this.searchSubmit.setOnClickListener(this);
        this.results = (ListView) this.findViewById(R.id.search_results_list_view);
    }
    
    /**
     * The list and adapter are created on the first search only. Later searches refill the same
     * list, which resetSearch has already cleared, and notify the adapter.
     */
    protected void runSearch() {
    	boolean newSearch = false;
    	// A null list means no search has run yet, so the list and adapter still have to be
    	// created.
    	if (this.rowItems == null) {
    		newSearch = true;
        }

    	if (newSearch) {
    		this.rowItems = new ArrayList<ListItemSingleValue>();
        }
    	
    	this.searchData();
    	
    	if (newSearch) {
    		this.ilAdapter = new SearchItemListAdapter(this, 0, this.rowItems);
        	if (ilAdapter != null) {
        		this.results.setAdapter(this.ilAdapter);
        		this.results.setVisibility(View.VISIBLE);
        		this.results.setOnItemClickListener(this);
            }
        } else {
        	// The list view learns of the rows that this search added to the existing list
        	this.ilAdapter.notifyDataSetChanged();
        }
    	
    	// Three rows means the three header rows only, with no match in any category. An empty
    	// search field adds no rows at all, so it does not show the no-data view.
    	if (this.rowItems.size() == 3) {
    		this.noSearchResults();
    	}
    }

    /**
     * Runs on the UI thread, because it is called from onPostExecute, and it blocks while the
     * three queries run. When the field is empty, it only hides the loading view.
     */
    public void searchData() { 
    	// A null or empty field skips every query and only hides the loading view.
    	if (this.searchField != null
    			&& !this.searchField.getText().toString().equals("")) {
    		List<ListItemSingleValue> localResultsListings = new ArrayList<ListItemSingleValue>();
    		List<ListItemSingleValue> localResultsEvents = new ArrayList<ListItemSingleValue>();
    		List<ListItemSingleValue> localResultsCoupons = new ArrayList<ListItemSingleValue>();
    		
    		ArrayList<String> foundListings = new ArrayList<String>();
    		ArrayList<String> foundEvents = new ArrayList<String>();
    		ArrayList<String> foundCoupons = new ArrayList<String>();

    		/* Build our query for use by the DB query function */
    		String addressKeys = StringUtilities.joinStringArray(Constants.JSON_KEYS_ADDRESS, ",");
    		// The helper stays open across all three queries and is closed after the coupon loop.
    		AbstractActivity.DATABASE_HELPER.open();
    		
			// The address key names, joined with commas, become extra selected columns, and
			// buildAddressFromHashMap later reads them back from each row.
			String queryListings =
					new StringBuilder("SELECT listingid, company, thumbnail, region, description, ")
					.append(addressKeys)
					.append(" FROM v2_listings")
					.toString();
			// Each row is a map from column name to value as a string.
			ArrayList<HashMap<String, String>> dataListings = AbstractActivity.DATABASE_HELPER.runQuery(queryListings, false, false);
			
			for (int i = 0; i < dataListings.size(); i++) {
				HashMap<String, String> item = dataListings.get(i);

				String id = item.get("listingid");
				String title = item.get("company");
				String meta = StringUtilities.buildAddressFromHashMap(Constants.JSON_KEYS_ADDRESS, Constants.JSON_KEYS_ADDRESS_SEPARATORS, item);
				String photoURL = item.get("thumbnail");
				String region = item.get("region");
				String description = item.get("description");

				// A thumbnail that is not a valid URL is stored as null.
				if (!URLUtil.isValidUrl(photoURL)) {
					photoURL = null;
		        }
				
				// Every search word must appear as a whole word in the company, region or
				// description. A later listing with the same company name is then dropped, even
				// when its id differs.
				if (this.getFullTermMatch(this.searchField.getText().toString(), new String[] { title, region, description }, true)) {
					if (!foundListings.contains(title)) {
						ListItemSingleValue lis = new ListItemSingleValue(id, title, meta, photoURL);
						localResultsListings.add(lis);
						foundListings.add(title);
					}
				}
			}
			
			// Only events that start today or later are kept. GROUP BY returns one row per event,
			// so an event in several categories is matched against just one category name.
			String queryEvents =
					"SELECT v2_events.eventid, title, description, catname, thumbnail, recurrence, startdate, enddate  " +
					"FROM v2_events, v2_eventcategory " +
					"WHERE v2_events.eventid = v2_eventcategory.eventid " +
					"AND startdate >= date('now') " +
					"GROUP BY v2_events.eventid";
			ArrayList<HashMap<String, String>> dataEvents = AbstractActivity.DATABASE_HELPER.runQuery(queryEvents, false, false);

			for (int i = 0; i < dataEvents.size(); i++) {
				HashMap<String, String> item = dataEvents.get(i);

				String id = item.get("eventid");
				String title = item.get("title");
				String meta = item.get("recurrence");
				String photoURL = item.get("thumbnail");
				Date date = DateUtilities.formatDateFromString(item.get("startdate"), "yyyy-MM-dd");
				String description = item.get("description");
				String categoryName = item.get("catname");
				String recurrence = item.get("recurrence");
				
	    		// For events with no recurrence text, the meta becomes the start date formatted
	    		// with "EEEE, MMMM d". When the end date differs, " - " and the formatted end date
	    		// are appended.
	    		if (TextUtils.isEmpty(meta)) { /* if the event doesn't recur */
					String sd = item.get("startdate");
					String ed = item.get("enddate");

					/* Setup for Single Date events or Multi-Day events */
					String format = "EEEE, MMMM d";
					// The year is added only for events that start after HomeActivity.END_OF_YEAR.
					if (date.after(HomeActivity.END_OF_YEAR)) {
						format = "EEEE, MMMM d, yyyy";
					}

					meta = DateUtilities.formatSQLDateString(sd, format);
					if (!TextUtils.isEmpty(ed) && !sd.equals(ed)) {
						meta = meta.concat(" - ");
						meta = meta.concat(DateUtilities.formatSQLDateString(ed, format));
					}
				}

	    		if (!URLUtil.isValidUrl(photoURL)) {
					photoURL = null;
		        }
	    		
				// Events are matched against title, description, category name and recurrence
				// text, and deduplicated by title.
				if (this.getFullTermMatch(this.searchField.getText().toString(), new String[] { title, description, categoryName, recurrence }, true)) {
					if (!foundEvents.contains(title)) {
						ListItemSingleValue lisEvent = new ListItemSingleValue(id, title, meta, photoURL);
						lisEvent.setIsEvent(true);
						localResultsEvents.add(lisEvent);
						foundEvents.add(title);
					}
				}
			}

			// Joining v2_listings keeps only coupons whose listing exists, and GROUP BY yields one
			// row per coupon.
			String queryCoupons =
					"SELECT v2_coupons.couponid, v2_coupons.company, couponcatname, offertitle, offertext, thumbnail " +
					" FROM v2_coupons, v2_listings, v2_couponcategory" +
					" WHERE v2_coupons.listingid = v2_listings.listingid" +
					" AND v2_coupons.couponid = v2_couponcategory.couponid" +
					" GROUP BY v2_coupons.couponid";
			ArrayList<HashMap<String, String>> dataCoupons = AbstractActivity.DATABASE_HELPER.runQuery(queryCoupons, false, false);

			for (int i = 0; i < dataCoupons.size(); i++) {
				HashMap<String, String> item = dataCoupons.get(i);
				
				String id = item.get("couponid");
				String title = item.get("company");
				String meta = item.get("offertitle");
				String photoURL = item.get("thumbnail");
				String offerText = item.get("offertext");
				String categoryName = item.get("couponcatname");
				
				if (!URLUtil.isValidUrl(photoURL)) {
					photoURL = null;
		        }
				
				if (this.getFullTermMatch(this.searchField.getText().toString(), new String[] { title, offerText, categoryName }, true)) {
					// Deduplication is by company name, so at most one coupon per company appears.
					if (!foundCoupons.contains(title)) {
						ListItemSingleValue lisCoupon = new ListItemSingleValue(id, title, meta, photoURL);
						lisCoupon.setIsCoupon(true);
						localResultsCoupons.add(lisCoupon);
						foundCoupons.add(title);
					}
				}
			}
          
			/* Close our database connection */
			AbstractActivity.DATABASE_HELPER.close();

			// A header is added for every category even when its count is zero, which is what
			// makes runSearch's size of 3 mean "no results".
			String lHLabel = this.buildResultsHeader(RESULTS_LISTINGS, localResultsListings.size());
			ListItemSingleValue listingHeader = new ListItemSingleValue(lHLabel);
			listingHeader.setIsHeader(true);
			this.rowItems.add(listingHeader);
			if (localResultsListings.size() > 0) {
				// Each category is sorted on its own, below its header, with ListViewActivity's
				// title comparator.
				Collections.sort(localResultsListings, new ListViewActivity.ListItemTitleComparator());
				this.rowItems.addAll(localResultsListings);
            }

			String eHLabel = this.buildResultsHeader(RESULTS_EVENTS, localResultsEvents.size());
			ListItemSingleValue eventHeader = new ListItemSingleValue(eHLabel);
			eventHeader.setIsHeader(true);
			this.rowItems.add(eventHeader);
			if (localResultsEvents.size() > 0) {
				Collections.sort(localResultsEvents, new ListViewActivity.ListItemTitleComparator());
				this.rowItems.addAll(localResultsEvents);
            }
			
			String cHLabel = this.buildResultsHeader(RESULTS_COUPONS, localResultsCoupons.size());
			ListItemSingleValue couponHeader = new ListItemSingleValue(cHLabel);
			couponHeader.setIsHeader(true);
			this.rowItems.add(couponHeader);
			if (localResultsCoupons.size() > 0) {
				Collections.sort(localResultsCoupons, new ListViewActivity.ListItemTitleComparator());
				this.rowItems.addAll(localResultsCoupons);
            }
        }

        // The loading view that resetSearch showed is hidden after an empty search too
        this.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    /**
     * Builds the category label, a space, then the count between the open and close strings. An
     * unknown type leaves the label empty, so the text starts with the space.
     */
    protected String buildResultsHeader(int resultType, int matchCount) {
		String label = "";
		switch (resultType) {
		case RESULTS_LISTINGS:
			label = this.getResources().getString(R.string.LBL_SEARCH_RESULTS_LISTINGS);
			break;
		case RESULTS_EVENTS:
			label = this.getResources().getString(R.string.LBL_SEARCH_RESULTS_EVENTS);
			break;
		case RESULTS_COUPONS:
			label = this.getResources().getString(R.string.LBL_SEARCH_RESULTS_COUPONS);
			break;
		default:
			break;
		}
		
		return label
				.concat(" ")
				.concat(this.getResources().getString(R.string.LBL_SEARCH_RESULTS_COUNT_OPEN))
				.concat(String.valueOf(matchCount))
				.concat(this.getResources().getString(R.string.LBL_SEARCH_RESULTS_COUNT_CLOSE));
	}

	/**
	 * Strips everything but letters and spaces from both sides, lowercases them, and splits on
	 * whitespace. Each search word is counted once per occurrence if it is in the set of field
	 * words. With andSearch the count must equal the number of words, otherwise one hit is enough.
	 * Example: "jazz club" against "Blue Room Jazz Club" gives the set {blue, room, jazz, club}
	 * and a count of 2 out of 2, so it matches; "jazz bar" gives 1 out of 2, so it does not.
	 * Digits are removed, so "5th" becomes "th".
	 */
	protected boolean getFullTermMatch(String terms, String[] matchAgainst, boolean andSearch) {
		int totalMatchCount = 0;
	
		List<String> termsBits = Arrays.asList(terms.replaceAll("[^a-zA-Z ]", "").toLowerCase(Locale.US).split("\\s+"));
		String matchAgainstFull = StringUtilities.joinStringArray(matchAgainst, " ").replaceAll("[^a-zA-Z ]", "").toLowerCase(Locale.US);

		Set<String> uniqueMatchTerms = new HashSet<String>();
		for (String match : matchAgainstFull.split("\\s+")) {
			uniqueMatchTerms.add(match);
		}

		for (String term : termsBits) {
			try {
				if (uniqueMatchTerms.contains(term)) {
					totalMatchCount++;
				}
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
				AndroidExceptionUtilities.mailException(this, e.getMessage(), "crash-reports@mail.example");
			}
		}
		
		boolean matches = false;
		if (andSearch) {
			if (totalMatchCount == termsBits.size()) {
				matches = true;
            }
		} else {
			if (totalMatchCount > 0) {
				matches = true;
            }
		}
		
		return matches;
	}
	
	/**
	 * Counts every pair of search word and field word where the field word contains the search
	 * word as a substring. For example, "art" against "art party" gives 2, because "party"
	 * contains "art".
	 */
	protected int getTermMatchCount(String terms, String matchAgainst) {
		int matchCount = 0;

		List<String> searchTermsBits = Arrays.asList(terms.toLowerCase(Locale.US).split(" "));
		List<String> matchAgainstBits = Arrays.asList(matchAgainst.toLowerCase(Locale.US).split(" "));

		for (int t = 0; t < searchTermsBits.size(); t++) {
			for (int m = 0; m < matchAgainstBits.size(); m++) {
				if (matchAgainstBits.get(m).contains(searchTermsBits.get(t))) {
					matchCount++;
                }
			}
		}
		
		return matchCount;
	}

    /**
     * Before the first search rowItems is null and the adapter does not exist, so only the views
     * are reset. Later it clears the shared list in place and notifies the adapter so that the old
     * rows disappear.
     */
    protected void resetSearch(boolean startAnew) {
        if (this.rowItems != null) {
        	this.rowItems.clear();
        	this.ilAdapter.notifyDataSetChanged();
        }
        
        this.findViewById(R.id.no_data).setVisibility(View.GONE);
        
        if (startAnew) {
        	// The loading view shown here is hidden again at the end of searchData.
        	this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
    }
    
	protected void noSearchResults() {
		this.hideKeyboard();
		this.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
	}
	
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is dismissed through the search field's window token.
		imm.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btn_search_submit:
        	// The reset runs before the task starts, so old results and the no-data view are
        	// cleared while the search runs.
        	this.resetSearch(true);
            new DataSearch().execute();
            break;
		default:
			super.onClick(v);
            break;
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter wraps this same list, so the clicked position is also its index here.
		ListItemSingleValue lis = rowItems.get(position);

		// Header rows do nothing when tapped.
		if (!lis.getIsHeader()) {
			Intent i = new Intent(this.getApplicationContext(), ListingDetailActivity.class);
			if (lis.getIsEvent()) {
				// "kl" is 2 for events, 3 for coupons and 1 for listings, and "ki" carries the
				// item's id.
				i.putExtra("kl", 2);
			} else if (lis.getIsCoupon()) {
				i.putExtra("kl", 3);
			} else {
				i.putExtra("kl", 1);
			}
			i.putExtra("kt", R.string.TITLE_SEARCH_RESULT);
			i.putExtra("ki", lis.getId());
			this.startActivity(i);
			this.overridePendingTransition(R.anim.slide_in, R.anim.no_change);
		}
	}
	
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderVisitKC.class;
	}
	
	/**
	 * doInBackground only hides the keyboard. The search itself runs in onPostExecute, on the UI
	 * thread, where it can change rowItems and the views.
	 */
	private class DataSearch extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			hideKeyboard();
	        return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			runSearch();
		}
	}
}
