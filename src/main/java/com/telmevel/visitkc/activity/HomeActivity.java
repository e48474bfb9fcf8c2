package com.telmevel.visitkc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmevel.frameworks.util.date.DateUtilities;
import com.telmevel.frameworks.util.string.StringUtilities;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.adapter.FullItemListAdapter;
import com.telmevel.visitkc.model.ListItemSingleValue;
import com.telmevel.visitkc.slidingmenu.SlidingMenuBuilderVisitKC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HomeActivity extends ListViewActivity {
	
	protected Spinner tvFilterDate;
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	protected SimpleDateFormat dateFormatterDisp = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	protected Calendar calInstance;
	protected String eventRangeStartDate, eventRangeEndDate;
	protected int currentDateFilter;
	
	protected static final int DATE_FILTER_START = 1, DATE_FILTER_END = 2;
	protected static Date END_OF_YEAR = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prepListViewActivity(R.layout.activity_page_list_view, R.string.TITLE_EVENTS, true);

		// Set default sort
		setSort(SORT_BY_DATE);
		setSortIndicator(false);
		
		// Sort option one is not distance here
		sortOneIsDistance = false;
		
		// Set the end of year date to reference later
		calInstance = Calendar.getInstance();
		calInstance.set(Calendar.YEAR, calInstance.get(Calendar.YEAR));
		calInstance.set(Calendar.MONTH, Calendar.DECEMBER);
		calInstance.set(Calendar.DAY_OF_MONTH, 31);
		// END_OF_YEAR is December 31 of the current year at the current time of day. It is static,
		// so every onCreate overwrites it. Event start dates after it get a year in their display
		// format.
		END_OF_YEAR = calInstance.getTime();
		
		// Set relevant sort option
		TextView filterOne = (TextView) findViewById(R.id.sort_by_one);
		filterOne.setText(getResources().getString(R.string.LBL_SORT_BY_DATE));
		
		// Add filter 1 & 2 names
		filterOneTitle = getResources().getString(R.string.LBL_FILTER_CATEGORY);
		filterTwoTitle = getResources().getString(R.string.LBL_FILTER_REGION);
		
		// Initialize the date filter spinner
		tvFilterDate = (Spinner) findViewById(R.id.filter_date);
		tvFilterDate.setVisibility(View.VISIBLE);

		String[] dateFilterChoices = getResources().getStringArray(R.array.FILTER_DATES);
		ArrayAdapter<String> dateSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_single_item, dateFilterChoices);
		dateSpinnerAdapter.setDropDownViewResource(R.layout.spinner_single_item);
		
		tvFilterDate.setAdapter(dateSpinnerAdapter);
		tvFilterDate.setSelection(0, true);
		
		tvFilterDate.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			// These strings are only read by loadListData. Picking an item does not reload the
			// list by itself.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch ( position ) {
					//All
					case 0:
						// Empty strings mean no date condition at all. TextUtils.isEmpty treats
						// them like null in loadListData.
						eventRangeStartDate = eventRangeEndDate = "";
						break;
					//Today
					case 1:
						// Only a start date is set, so loadListData matches startdate exactly
						// rather than as a lower bound.
						calInstance.setTime(new Date());
						eventRangeStartDate = dateFormatter.format(calInstance.getTime());
						eventRangeEndDate = "";
						break;
					//This Weekend
					case 2:
						calInstance.setTime(new Date());
						int day = calInstance.get(Calendar.DAY_OF_WEEK);
						if(day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
							// On Sunday the calendar steps back a day first, so the SATURDAY set
							// below resolves around that Saturday. The end is then Saturday plus
							// one day.
							if(day == Calendar.SUNDAY)
								calInstance.add(Calendar.DAY_OF_MONTH, -1);
							calInstance.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
							eventRangeStartDate = dateFormatter.format(calInstance.getTime());
							calInstance.add(Calendar.DAY_OF_MONTH, 1);
							calInstance.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
							eventRangeEndDate = dateFormatter.format(calInstance.getTime());
						}
						else {
							// On a weekday the week's Monday plus 5 days gives Saturday. For
							// example, Monday the 10th gives Saturday the 15th. Monday plus 6
							// gives Sunday the 16th.
							calInstance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
							calInstance.add(Calendar.DAY_OF_MONTH, 5);
							eventRangeStartDate = dateFormatter.format(calInstance.getTime());
							
							calInstance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
							calInstance.add(Calendar.DAY_OF_MONTH, 6); // Add 6
							
							eventRangeEndDate = dateFormatter.format(calInstance.getTime());
						}
						break;
					//This Week
					default:
						// The range runs from today to 7 days later, for example from 2000-01-03
						// to 2000-01-10.
						calInstance.setTime(new Date());
						eventRangeStartDate = dateFormatter.format(calInstance.getTime());
						calInstance.add(Calendar.DAY_OF_MONTH, 7);
						eventRangeEndDate = dateFormatter.format(calInstance.getTime());
						break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}
	    
	    });
		
		// Load filters and list data in the background
		new DataLoad().execute();
	}
	
	/**
	 * Set up ListData. Everything from here on will reference whatever the user has selected in the interface.
	 */
	public void loadListData() {
		// Data ArrayList
		ArrayList<String> activeSections = new ArrayList<String>();
		
		//Initialize data holder & selected filter
		ArrayList<String> fOne = filterDataSelected.get(filterOneTitle);
		ArrayList<String> fTwo = filterDataSelected.get(filterTwoTitle);
		
		// Prepare filters ("skipme" is a special indicator for "All")
		if ( ( fOne.size() > 0 ) && ( fOne.get(0) == "skipme" ) ) {
			fOne.remove(0);
		}
		if ( ( fTwo.size() > 0 ) && ( fTwo.get(0) == "skipme" ) ) {
			fTwo.remove(0);
		}
		
		//Format Filters for Query
		String filterOneSQL = "";
		String filterTwoSQL = "";
		if (fOne.size() == 0) {
			filterOneSQL = "";
		} else {
			filterOneSQL = " AND catname IN ('" + StringUtilities.joinArrayListForSQL(fOne, "','") + "')";
		}
		if (fTwo.size() == 0) {
			filterTwoSQL = "";
		} else {
			filterTwoSQL = " AND region IN ('" + StringUtilities.joinArrayListForSQL(fTwo, "','") + "')";
		}
		
		// With no end date, only events starting on exactly that day match. With a range, the
		// start acts as a lower bound.
		String filterStartDateSQLSep = (TextUtils.isEmpty(eventRangeEndDate)) ? " = " : ">=";
		String filterStartDateSQL = (TextUtils.isEmpty(eventRangeStartDate)) ? "" : " AND startdate " + filterStartDateSQLSep + " '" + eventRangeStartDate + "'";
		String filterEndDateSQL = (TextUtils.isEmpty(eventRangeEndDate)) ? "" : " AND enddate <= '" + eventRangeEndDate + "'";
		
		//Prepare the SQL statement for pulling the list. Pretty easy once the usable filter stuff is assembled.
		String cols = StringUtilities.joinStringArray(new String[] {"v2_events.eventid","title","region","startdate","enddate","recurrence","thumbnail"}, ",");
		// The joins against the category and region tables can return one row per category and
		// region pair for the same event. Those duplicates are dropped below.
		String listQuery = "SELECT " + cols + " FROM v2_events, v2_eventcategory, v2_eventregion " + 
							" WHERE v2_events.eventid = v2_eventcategory.eventid" +
							" AND v2_events.eventid = v2_eventregion.eventid" + filterStartDateSQL + filterEndDateSQL + filterOneSQL + filterTwoSQL + 
							" ORDER BY " + "startdate";
		
		//Create ArrayList Object from Query
		ArrayList<HashMap<String, String>> listViewData = DATABASE_HELPER.runQuery(listQuery);
		
		HashMap<String, String> item;
		for (int c = 0; c < listViewData.size(); c++) {
			//Set Transient Values from Query Data
			item = listViewData.get(c);
			String id = item.get("eventid");
			String title = item.get("title");
			String sortTitle = title;
			String meta = item.get("recurrence");
			String photoURL = item.get("thumbnail");
			Date date = DateUtilities.formatDateFromString(item.get("startdate"), "yyyy-MM-dd");

			// Date display formats; shorter ones when a recurrence text precedes the date
			String format = "EEEE, MMMM d";
			String formatYear = "EEEE, MMMM d, yyyy";
			
			String sd = item.get("startdate");
			String ed = item.get("enddate");
			// Dates past END_OF_YEAR are shown with the year; dates in the current year are not.
			boolean eventIsNextYear = date.after(END_OF_YEAR);
			
			// A recurrence text is shown before the date, so shorter month formats are used. The
			// trailing space separates the text from the date.
			if ( ! TextUtils.isEmpty(meta) ) {
				format = "MMM d";
				formatYear = "MMM d, yyyy";
				meta = meta.concat(" ");
			}
			
			String dateStr = "";

			// A missing end date or one equal to the start is shown as a single date.
			if ( TextUtils.isEmpty(ed) || ( sd.equals(ed) ) ) {
				dateStr = dateStr.concat(DateUtilities.formatSQLDateString(sd, ( eventIsNextYear ? formatYear : format )));
			}
			else {
				String s = eventIsNextYear ? formatYear : format;
				dateStr = DateUtilities.formatSQLDateString(sd, format);
				dateStr = dateStr.concat(" - ");
				dateStr = dateStr.concat(DateUtilities.formatSQLDateString(ed, s));			
			}
			
			meta = meta.concat(dateStr);
			
			// Strings that are not valid URLs become null, so the item carries no photo address.
			if ( ! URLUtil.isValidUrl(photoURL) ) {
				photoURL = null;
			}
			
			//Add new item to the ArrayList
			ListItemSingleValue listItem = new ListItemSingleValue(id, title, sortTitle, meta, date, photoURL);
			// This relies on ListItemSingleValue equality to skip the repeated rows produced by
			// the joins.
			if ( ! rowItems.contains(listItem) ) {
				rowItems.add(listItem);
				//Check For Section Elements
				String fcItem = ListViewActivity.getStringJumpCharacter(title);
				// Each distinct jump character of a kept title becomes an active section for the
				// list index.
				if (!activeSections.contains(fcItem)) activeSections.add(fcItem);
			}
		}
		
		mListMain.setActiveSections(activeSections);
	}
	
	/**
	 * @see com.telmevel.visitkc.activity.ListViewActivity#prepareList()
	 */
	protected void prepareList() {
		super.prepareList();
		setAlphaSearchStatus(false);
	}
	
	/**
	 * Run a query on the database to determine which categories are applicable to the data set in the list.
	 * Assign those categories into an ArrayList<String> to be used in the filtering selection dialog box.
	 */
	protected void loadListDataFilterOne() {
		//Initialize data holder & selected filter
		ArrayList<String> filterAll = new ArrayList<String>();
		ArrayList<String> filterSelected = new ArrayList<String>();
		filterAll.add(getResources().getString(R.string.LBL_FILTER_CATEGORY));
		// "skipme" in the selected list stands for "All". It must stay at index 0, because
		// loadListData only checks that position.
		filterSelected.add("skipme"); //special flag to indicate "All"
		
		//Run Query Against Database for Event Categories
		String filterQuery = "SELECT catname, defaultgroup FROM  v2_categorygroupings WHERE parenttype = 'events' ORDER BY catname";
		ArrayList<HashMap<String, String>> filterData = DATABASE_HELPER.runQuery(filterQuery);
		
		HashMap<String, String> item;
		for (int c = 0; c < filterData.size(); c++) {
			item = filterData.get(c);
			String catName = item.get("catname");
			filterAll.add(catName);
			// Categories whose defaultgroup text reads "true", in any case, start out selected.
			// Any other value, including null, does not.
			if (Boolean.valueOf(item.get("defaultgroup"))) filterSelected.add(catName);
		}
		
		this.filterData.put(filterOneTitle, filterAll);
		filterDataSelected.put(filterOneTitle, filterSelected);
	}
	
	/**
	 * Run a query on the database to determine which regions are applicable to the data set in the list.
	 * Assign those regions into an ArrayList<String> to be used in the filtering selection dialog box.
	 */
	protected void loadListDataFilterTwo() {
		//Initialize data holder & selected filter
		ArrayList<String> filterAll = new ArrayList<String>();
		ArrayList<String> filterSelected = new ArrayList<String>();
		filterAll.add(getResources().getString(R.string.LBL_FILTER_REGION));
		filterSelected.add("skipme"); //special flag to indicate "All"
		
		//Run Query Against Database for Distinct Region Types
		String filterQuery = "SELECT DISTINCT(region) FROM v2_eventregion  WHERE region <> '' ORDER BY region";
		ArrayList<HashMap<String, String>> filterData = DATABASE_HELPER.runQuery(filterQuery);
		
		for (int c = 0; c < filterData.size(); c++) {
			filterAll.add(filterData.get(c).get("region"));
		}
		
		this.filterData.put(filterTwoTitle, filterAll);
		filterDataSelected.put(filterTwoTitle, filterSelected);
	}
	
	/**
	 * Apply user-changed filters and reload the list data based on those filters; then, update the display.
	 */
	@Override
	protected void applyDataFilters() {
		((FullItemListAdapter) mListMain.getAdapter()).clear();
		((FullItemListAdapter) mListMain.getAdapter()).notifyDataSetChanged();
		loadListData();
		prepListDataFilters();
		prepareList();
		
		// The parent's part runs last, after the list has been rebuilt.
		super.applyDataFilters();
	}

	/**
	 * Initialize the ListingDetailActivity Activity when an event is clicked.
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItemSingleValue lis = rowItems.get(position);
		Intent i = new Intent(this, ListingDetailActivity.class);
		i.putExtra("ki", lis.getId());
		i.putExtra("kt",R.string.TITLE_EVENTS);
		i.putExtra("kl", 2);
		
		startActivity(i);
		overridePendingTransition(R.anim.slide_in, R.anim.no_change);
	}
	
	private class DataLoad extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// Both filter loaders must run before loadListData, which reads filterDataSelected for
			// both titles and would get null without them.
			loadListDataFilterOne();
			loadListDataFilterTwo();
			loadListData();
			
			return true;
		}
		
        @Override
        protected void onPostExecute(Boolean b) {
        	// onPostExecute runs on the UI thread, so the list view is only touched after the
        	// background loads finish.
        	prepListDataFilters();
        	prepareList();
        }
		
	}
	
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderVisitKC.class;
	}
	
}
