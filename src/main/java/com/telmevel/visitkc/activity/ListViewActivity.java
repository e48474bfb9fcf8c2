package com.telmevel.visitkc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmevel.frameworks.util.android.AndroidNetworkUtilities;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.adapter.FullItemListAdapter;
import com.telmevel.visitkc.layout.FastSearchListView;
import com.telmevel.visitkc.layout.IListViewActivity;
import com.telmevel.visitkc.model.ListItemSingleValue;
import com.telmevel.visitkc.util.LocationDisplayUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Presents a List view with Sort/Filter bar
 */
public class ListViewActivity extends AbstractActivity implements
		IListViewActivity {

	protected TextView tSortOne;
	protected TextView tSortOneIndicator;
	protected View tSortOneIndicatorBar;

	protected TextView tSortTwo;
	protected TextView tSortTwoIndicator;
	protected View tSortTwoIndicatorBar;

	protected TextView tFilters;
	protected TextView tFiltersArrow;
	protected LinearLayout lFiltersOverlay;
	protected Spinner spinnerOne;
	protected Spinner spinnerTwo;
	protected Button btnApplyFilters;

	protected LinkedHashMap<String, String> filters;

	protected FastSearchListView mListMain;

	protected TextView tNoNetwork;

	protected FullItemListAdapter ilAdapter;

	protected List<ListItemSingleValue> rowItems;

	protected int activityViewId;

	protected boolean canSort = false;
	protected boolean canSortByDistance = true;
	protected boolean canFilter = true;

	protected boolean showDistance = false;
	protected boolean filtersVisible = false;
	protected boolean sortOneIsDistance = true;

	protected boolean haveNetworkConnection = false;
	protected boolean userInKC = false;

	protected int currentSort = SORT_BY_NAME;
	protected ArrayList<String> activeSections = new ArrayList<String>();

	protected String filterOneTitle = "Filter One";
	protected String filterTwoTitle = "Filter Two";

	protected HashMap<String, ArrayList<String>> filterData = new HashMap<String, ArrayList<String>>();
	protected HashMap<String, ArrayList<String>> filterDataSelected = new HashMap<String, ArrayList<String>>();

	protected boolean filterOneHide = false;
	protected boolean filterTwoHide = false;

	protected boolean filterTwoIsDependent = false;
	protected boolean filtersAreLoaded = false;

	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_DISTANCE = 1;
	public static final int SORT_BY_DATE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void prepListViewActivity(int layoutId, int headerTextId,
			boolean showFastScroll) {
		// Prep the activity
		prepActivity(layoutId, headerTextId, showFastScroll);

		// Get Views
		this.tSortOne = (TextView) this.findViewById(R.id.sort_by_one);
		this.tSortOneIndicator = (TextView) this
				.findViewById(R.id.sort_by_one_on);
		// Each indicator bar is a plain View; setSortIndicator colours it yellow for the active
		// sort and dark blue otherwise.
		this.tSortOneIndicatorBar = this
				.findViewById(R.id.sort_by_one_bar);
		this.tSortTwo = (TextView) this.findViewById(R.id.sort_by_two);
		this.tSortTwoIndicator = (TextView) this
				.findViewById(R.id.sort_by_two_on);
		this.tSortTwoIndicatorBar = this
				.findViewById(R.id.sort_by_two_bar);
		this.tFilters = (TextView) this.findViewById(R.id.sort_filters);
		this.tFiltersArrow = (TextView) this
				.findViewById(R.id.sort_filters_arrow);
		this.lFiltersOverlay = (LinearLayout) this
				.findViewById(R.id.filters_overlay);
		this.btnApplyFilters = (Button) this.findViewById(R.id.btn_apply_filters);

		// Set Listeners
		this.tSortOne.setOnClickListener(this);
		this.tSortTwo.setOnClickListener(this);
		this.tFilters.setOnClickListener(this);
		this.btnApplyFilters.setOnClickListener(this);

		this.spinnerOne = (Spinner) this.findViewById(R.id.filter_one);
		this.spinnerTwo = (Spinner) this.findViewById(R.id.filter_two);

		this.rowItems = new ArrayList<ListItemSingleValue>();
		this.mListMain = (FastSearchListView) this
				.findViewById(R.id.list_view);
		// An empty adapter of its own until the data is loaded, so applying filters to a list that
		// loaded no rows finds an adapter to clear, and the background load fills no list it shows
		this.mListMain.setAdapter(new FullItemListAdapter(this, 0, new ArrayList<ListItemSingleValue>(), this.showDistance));

		this.tNoNetwork = (TextView) this.findViewById(R.id.no_network);

		// Start with the filter overlay hidden and the list shown
		this.toggleFilterView(false);

		// Check/store if there is a network connection in case the screen is on
		// the "no network" settings
		if (AndroidNetworkUtilities.haveNetworkConnection(this)) {
			this.haveNetworkConnection = true;

			// If we have a connection, check/store if the user is in Kansas
			// City for calculating distances (if applicable...)
			this.userInKC = LocationDisplayUtilities.getUserInKC(this);
		}
	}

	/**
	 * Handle the task of preparing the list (both before and after it is data
	 * loaded)
	 */
	protected void prepareList() {
		// We need to hide the loading text box when we're done
		findViewById(R.id.loading).setVisibility(View.GONE);
		findViewById(R.id.no_data).setVisibility(View.GONE);

		// We have data, so let's display it
		if (this.rowItems.size() > 0) {
			// Update the sort+filter bars
			this.enableSortFilterBar();

			this.mListMain.setVisibility(View.VISIBLE);

			// Since we have data, enable sorting
			this.canSort = true;

			// Display the distance in the list?
			this.showDistance = this.getSort() == ListViewActivity.SORT_BY_DISTANCE ? true
					: false;

			// Need to set the FullItemListAdapter here, now that we have the
			// data
			this.ilAdapter = new FullItemListAdapter(this, 0, this.rowItems,
					this.showDistance);

			// Set the list adapter
			if (this.ilAdapter != null) {
				this.mListMain.setAdapter(this.ilAdapter);

				// Set the click listener for each individual item after the
				// adapter is set
				this.mListMain.setOnItemClickListener(this);
			}
		} else {
			// With no rows, the bar is greyed and both sort indicators are cleared.
			this.disableSortFilterBar();

			findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		}
	}

	protected void prepListDataFilters() {
		// filterData and filterDataSelected must both hold lists under filterOneTitle and
		// filterTwoTitle before this runs; a missing key makes get return null and the toArray or
		// contains call throws.
		Object[] objectListOne = filterData.get(this.filterOneTitle).toArray();
		String[] filterOneStrings = Arrays.copyOf(objectListOne,
				objectListOne.length, String[].class);

		Object[] objectListTwo = filterData.get(this.filterTwoTitle).toArray();
		String[] filterTwoStrings = Arrays.copyOf(objectListTwo,
				objectListTwo.length, String[].class);

		ArrayList<Integer> selectedFiltersOne = new ArrayList<Integer>();
		ArrayList<Integer> selectedFiltersTwo = new ArrayList<Integer>();

		int fOneCount = 0;
		for (String f : filterData.get(this.filterOneTitle)) {
			if (filterDataSelected.get(this.filterOneTitle).contains(f)) {
				selectedFiltersOne.add(fOneCount);
				break;
			}
			fOneCount++;
		}
		// When no entry of filter one is selected the loop runs to the end and leaves fOneCount
		// equal to the array length, which is not a valid spinner position; it is reset to 0 so
		// the first entry is shown. Only the first selected value found is used, because of the
		// break.
		if (fOneCount == filterOneStrings.length) {
			fOneCount = 0;
		}

		int fTwoCount = 0;
		for (String f : filterData.get(this.filterTwoTitle)) {
			if (filterDataSelected.get(this.filterTwoTitle).contains(f)) {
				selectedFiltersTwo.add(fTwoCount);
				break;
			}
			fTwoCount++;
		}
		// Same reset as for filter one: with no match fTwoCount equals the length and is set back
		// to the first entry.
		if (fTwoCount == filterTwoStrings.length) {
			fTwoCount = 0;
		}

		ArrayAdapter<String> adapterOne = new ArrayAdapter<String>(this,
				R.layout.spinner_single_item, filterOneStrings);
		adapterOne.setDropDownViewResource(R.layout.spinner_single_item);
		spinnerOne.setAdapter(adapterOne);
		spinnerOne.setSelection(fOneCount, true);
		spinnerOne
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						ArrayList<String> selectedVals = new ArrayList<String>();
						// Position 0 is treated as the "no filter" entry: it stores an empty list
						// rather than the value at index 0, so an empty selection list means the
						// filter is off.
						if (pos > 0) {
							selectedVals.add(filterData.get(filterOneTitle)
									.get(pos));
						}
						filterDataSelected.put(filterOneTitle, selectedVals);

						// Reload the second filter when it depends on the first
						if (filterTwoIsDependent
								&& filterData.get(filterTwoTitle) != null) {
							loadListDataFilterTwo();
							updateSpinnerTwoData();
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		ArrayAdapter<String> adapterTwo = new ArrayAdapter<String>(this,
				R.layout.spinner_single_item, filterTwoStrings);
		adapterTwo.setDropDownViewResource(R.layout.spinner_single_item);
		spinnerTwo.setAdapter(adapterTwo);
		spinnerTwo.setSelection(fTwoCount, true);
		spinnerTwo
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						ArrayList<String> selectedVals = new ArrayList<String>();
						if (pos > 0) {
							selectedVals.add(filterData.get(filterTwoTitle)
									.get(pos));
						}
						filterDataSelected.put(filterTwoTitle, selectedVals);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		if (filterOneHide) {
			spinnerOne.setVisibility(View.GONE);
		}

		if (filterTwoHide) {
			spinnerTwo.setVisibility(View.GONE);
		}
	}

	protected void updateSpinnerTwoData() {
		// The new adapter gets no setSelection call, so the spinner falls back to its first entry
		// after a reload.
		spinnerTwo.setAdapter(null);
		Object[] objectListTwo = filterData.get(this.filterTwoTitle).toArray();
		String[] filterTwoStrings = Arrays.copyOf(objectListTwo,
				objectListTwo.length, String[].class);

		ArrayAdapter<String> adapterTwo = new ArrayAdapter<String>(this,
				R.layout.spinner_single_item, filterTwoStrings);
		adapterTwo.setDropDownViewResource(R.layout.spinner_single_item);
		spinnerTwo.setAdapter(adapterTwo);
	}

	protected void loadListDataFilterOne() {
	}

	protected void loadListDataFilterTwo() {
	}

	protected void applyDataFilters() {
		// Toggle the view
		this.toggleFilterView(true);
	}

	/**
	 * Sort the list data
	 */
	public void sortList(int sortType) {
		// Remember which sort method we're using
		this.currentSort = sortType;

		// Only allow searching by letter modes when sorting by name
		boolean canAlphaSearch = false;

		// Sort the list data
		switch (sortType) {
		case SORT_BY_NAME:
			// Collections.sort is stable, so items that compare equal keep their current relative
			// order.
			Collections.sort(this.rowItems, new ListItemTitleComparator());

			this.showDistance = false;
			canAlphaSearch = true;
			break;

		case SORT_BY_DISTANCE:
			Collections.sort(this.rowItems, new ListItemDistanceComparator());

			this.showDistance = true;
			break;

		case SORT_BY_DATE:
			Collections.sort(this.rowItems, new ListItemDateComparator());

			this.showDistance = false;
			break;
		}

		// Update the display
		// Make sure the alpha search bar is set, too
		this.setSortIndicator(false);
		// Letter jumping is enabled only for the name sort, because the other orders are not
		// grouped by first letter.
		this.setAlphaSearchStatus(canAlphaSearch);

		// Update the list
		((FullItemListAdapter) mListMain.getAdapter())
				.setShowDistances(this.showDistance);
		((FullItemListAdapter) mListMain.getAdapter()).notifyDataSetChanged();

	}

	protected void setAlphaSearchStatus(boolean canAlphaSearch) {
		// Set up the alpha search adapter
		if (this.mListMain.getAdapter() != null) {
			this.mListMain.setAllowAlphaSearching(canAlphaSearch);

			((FullItemListAdapter) this.mListMain.getAdapter())
					.setShowAlphaSearch(canAlphaSearch);
		}
	}

	/**
	 * Get currently active sort
	 */
	public int getSort() {
		return this.currentSort;
	}

	public void setSort(int sort) {
		this.currentSort = sort;
	}

	/**
	 * Enable the sort and filter bar (clickability)
	 */
	public void enableSortFilterBar() {
		// Reset the sort indicators
		this.setSortIndicator(false);

		// When distance sorting is not allowed, sort one keeps whatever colour it already has,
		// such as the grey from disableDistanceSortFilter.
		if (this.canSortByDistance) {
			// Set the sort-one text in the sort bar
			this.tSortOne
					.setTextColor(this.getResources().getColor(
							R.color.COLOR_KC_LIGHT));
		}

		// Set the sort-two text in the sort bar back to the appropriate color
		this.tSortTwo.setTextColor(this.getResources().getColor(
				R.color.COLOR_KC_LIGHT));
	}

	/**
	 * Disable the sort and filter bar (clickability)
	 */
	public void disableSortFilterBar() {
		this.setSortIndicator(true);

		// Show that the user can't click on the sort-one text
		this.tSortOne.setTextColor(Color.argb(30, 255, 0, 0));

		// Show that the user can't click on the sort-two text
		this.tSortTwo.setTextColor(Color.argb(30, 255, 0, 0));
	}

	public void disableDistanceSortFilter() {
		// Show that the user can't click on the sort-one text
		this.tSortOne.setTextColor(Color.argb(30, 255, 0, 0));
	}

	public void disableFilterBar() {
		this.tFilters.setTextColor(Color.argb(30, 255, 0, 0));
		this.tFiltersArrow.setTextColor(Color.argb(30, 255, 0, 0));
	}

	protected void toggleFilterView(boolean animate) {
		int arrow;

		if (this.filtersVisible) {
			arrow = R.string.LBL_SORT_BY_ARROW_DOWN;

			this.lFiltersOverlay.setVisibility(View.VISIBLE);
			this.mListMain.setVisibility(View.GONE);
		} else {
			arrow = R.string.LBL_SORT_BY_ARROW_UP;

			this.lFiltersOverlay.setVisibility(View.GONE);
			this.mListMain.setVisibility(View.VISIBLE);
		}

		// Update the flags
		this.tFiltersArrow.setText(this.getResources().getString(arrow));
		// filtersVisible is flipped after the views are set, so the branch above reads the value
		// from before this call. Starting from false, the first call hides the overlay, shows the
		// list and leaves the flag true, so the next call opens the overlay. The animate argument
		// is not read here.
		this.filtersVisible = !this.filtersVisible;
	}

	/**
	 * Default method. Override when necessary.
	 */
	@Override
	public void loadListData() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sort_by_one:
			// Sort one means distance or date depending on sortOneIsDistance, and it is gated by
			// canSortByDistance in both cases.
			if (this.canSort && this.canSortByDistance) {
				if (this.sortOneIsDistance) {
					this.sortList(ListViewActivity.SORT_BY_DISTANCE);
				} else {
					this.sortList(ListViewActivity.SORT_BY_DATE);
				}
			}
			break;
		case R.id.sort_by_two:
			if (this.canSort) {
				this.sortList(ListViewActivity.SORT_BY_NAME);
			}
			break;
		case R.id.sort_filters:
			if (this.canFilter) {
				this.toggleFilterView(true);
			}
			break;
		case R.id.btn_apply_filters:
			this.applyDataFilters();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	/**
	 * Keep track of which sort method is currently active. The sort method
	 * itself is handled in: sortList(int sortType)
	 */
	protected void setSortIndicator(boolean off) {
		// Remove all selected outlines
		this.tSortOneIndicator.setVisibility(View.GONE);
		this.tSortOneIndicatorBar.setBackgroundColor(this.getResources()
				.getColor(R.color.COLOR_KC_BLUE_DARKER));
		this.tSortTwoIndicator.setVisibility(View.GONE);
		this.tSortTwoIndicatorBar.setBackgroundColor(this.getResources()
				.getColor(R.color.COLOR_KC_BLUE_DARKER));

		// Set the appropriate add'l outline
		if (off == false) {
			// Date and distance both light the sort-one indicator, since both are reached from
			// that button.
			if (this.currentSort == ListViewActivity.SORT_BY_DATE
					|| this.currentSort == ListViewActivity.SORT_BY_DISTANCE) {
				// Sorting by date or distance, both are under sort one
				this.tSortOneIndicator.setVisibility(View.VISIBLE);
				this.tSortOneIndicatorBar.setBackgroundColor(this
						.getResources().getColor(R.color.COLOR_KC_YELLOW));
			} else if (this.currentSort == ListViewActivity.SORT_BY_NAME) {
				// Sorting by name
				this.tSortTwoIndicator.setVisibility(View.VISIBLE);
				this.tSortTwoIndicatorBar.setBackgroundColor(this
						.getResources().getColor(R.color.COLOR_KC_YELLOW));
			}
		}
	}

	public boolean getUserIsInKC() {
		return this.userInKC;
	}

	public int getActivityView() {
		return activityViewId;
	}

	public void setActivityView(int activityView) {
		activityViewId = activityView;
	}

	/*
	 * Digits are all put into a "#" heading.
	 * 
	 * If there is no text (String length is 0), return an empty string to
	 * prevent errors coming from the substring method.
	 */
	public static String getStringJumpCharacter(String string) {
		String jumpCharacter = "";
		// An empty string returns "" rather than calling substring, which would throw. Any leading
		// digit maps to "#": "7th Street" gives "#" and "Zoo" gives "Z".
		if (string.length() == 0) {
			return jumpCharacter;
		} else {
			jumpCharacter = string.substring(0, 1);

			return (jumpCharacter.matches("\\d") ? "#" : jumpCharacter);
		}
	}

	/**
	 * Nested classes to handle sorting collections
	 */
	public static class ListItemTitleComparator implements
			Comparator<ListItemSingleValue> {
		@Override
		public int compare(ListItemSingleValue o1, ListItemSingleValue o2) {
			// Equal items short-circuit to 0 before their sort titles are compared; getSortTitle
			// must not return null for the compareTo call.
			return (o1.equals(o2)) ? 0 : o1.getSortTitle().compareTo(
					o2.getSortTitle());
		}
	};

	public static class ListItemDistanceComparator implements
			Comparator<ListItemSingleValue> {
		@Override
		public int compare(ListItemSingleValue o1, ListItemSingleValue o2) {
			// Explicit comparisons are used instead of subtraction, so there is no rounding or
			// overflow. Equal distances give 0.
			return (o1.getSortDistance() > o2.getSortDistance()) ? 1 : (o1
					.getSortDistance() < o2.getSortDistance()) ? -1 : 0;
		}
	};

	public static class ListItemDateComparator implements
			Comparator<ListItemSingleValue> {
		@Override
		public int compare(ListItemSingleValue o1, ListItemSingleValue o2) {
			// Both dates must be non-null. Equal instants give 0 because neither after nor before
			// holds.
			return (o1.getDate().after(o2.getDate())) ? 1 : (o1.getDate()
					.before(o2.getDate())) ? -1 : 0;
		}
	};

}
