/*
 * Runs searches on the search screen against the sample data after a first launch. The search
 * helper types the text, submits it, idles 100 ms of looper time and returns each result row's
 * title, section headers included. Results come in three sections, Listings, Events and Coupons,
 * each headed by its count.
 */
package com.telmevel.visitkc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telmevel.visitkc.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity search;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		AppTestSupport.start(HomeActivity.class, AppTestSupport.launchApp());
		search = AppTestSupport.start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
	}

	/**
	 * Binds every adapter row, headers included, and reads its title view, so the returned list
	 * shows the screen's rows in order.
	 */
	private List<String> search(String text) {
		((EditText) search.findViewById(R.id.txt_search_field)).setText(text);
		search.findViewById(R.id.btn_search_submit).performClick();
		AppTestSupport.idle(Duration.ofMillis(100));
		ListView results = search.findViewById(R.id.search_results_list_view);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
			View row = results.getAdapter().getView(i, null, results);
			rows.add(((android.widget.TextView) row.findViewById(R.id.list_item_detail_title)).getText().toString());
		}
		// What the list view itself holds, not only its adapter
		assertEquals(rows.size(), results.getAdapter() == null ? 0 : results.getCount());
		return rows;
	}

	@Test
	public void resultsComeInThreeCountedSectionsAndATapOpensTheResult() {
		assertEquals(Arrays.asList("Listings (2)", "Jazz Cellar", "The History Hall", "Events (1)", "Summer Jazz Nights", "Coupons (0)"), search("jazz"));

		ListView results = search.findViewById(R.id.search_results_list_view);
		// Position 0 is a section header and opens nothing. Position 4 is Summer Jazz Nights,
		// after Listings (2), its two rows and Events (1).
		results.performItemClick(null, 0, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
		results.performItemClick(null, 4, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ListingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("ki"));
		assertEquals(2, detail.getIntExtra("kl", 0));
	}

	@Test
	public void everyWordMustMatchWhateverItsCaseAndPunctuation() {
		// Both words must match once case and punctuation are dropped, which leaves only Jazz
		// Cellar among the listings; The History Hall matched on jazz alone.
		assertEquals(Arrays.asList("Listings (1)", "Jazz Cellar", "Events (0)", "Coupons (0)"), search("JAZZ, cellar!"));
	}

	@Test
	public void aSecondSearchReplacesTheFirstOnesResults() {
		search("jazz");

		// The second search's list holds only its own rows, with nothing kept from the jazz
		// search.
		assertEquals(Arrays.asList("Listings (0)", "Events (0)", "Coupons (1)", "Smoke Stack BBQ"), search("platter"));
	}

	@Test
	public void noMatchShowsTheNoResultsViewAndAnEmptyFieldOnlyEndsTheLoading() {
		// Empty text gives no rows and hides the loading view, but unlike a search with no hits it
		// does not show the no-data view.
		assertEquals(Arrays.asList(), search(""));
		assertEquals(View.GONE, search.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.loading).getVisibility());

		assertEquals(Arrays.asList("Listings (0)", "Events (0)", "Coupons (0)"), search("zebra"));
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_data).getVisibility());
	}
}
