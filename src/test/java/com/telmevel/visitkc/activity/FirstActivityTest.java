/*
 * Checks what the launcher activity does on start: launchApp runs it and returns the intent of the
 * screen it opens next, and the tests then count rows in the local tables to see which feeds were
 * stored. Each test begins from AppTestSupport.setUp. A test that changes shared state, such as
 * deleting a feed file, puts it back in a finally block so that later tests see the full sample
 * data.
 */
package com.telmevel.visitkc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telmevel.frameworks.util.android.AndroidFileUtilities;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	@Test
	public void freshInstallStoresEveryFeedAndOpensTheEventsHome() {
		Intent next = AppTestSupport.launchApp();

		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// One count per table shows that every feed was fetched and stored, not only the first
		// one.
		assertEquals("4", count("v2_events"));
		assertEquals("8", count("v2_listings"));
		assertEquals("3", count("v2_coupons"));
		assertEquals("13", count("v2_categorygroupings"));
		assertEquals("5", count("v2_eventregion"));
	}

	/**
	 * COUNT(*) comes back as a string in the single row's map under the alias n, so the assertions
	 * compare against strings such as "4".
	 */
	private static String count(String table) {
		return AppTestSupport.query("SELECT COUNT(*) AS n FROM " + table).get(0).get("n");
	}

	@Test
	public void dataUpdatedWithinADayOnTheSameVersionIsNotDownloadedAgain() {
		// Writing last_updated.txt with "1.0" before launch is enough for the launcher to skip
		// fetching, so the events table stays empty.
		AndroidFileUtilities.writeFileData("last_updated.txt", "1.0", RuntimeEnvironment.getApplication());

		Intent next = AppTestSupport.launchApp();

		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", count("v2_events"));
	}

	@Test
	public void aFailingFeedStopsTheSyncThereAndStillOpensTheEventsHome() throws Exception {
		// Without the events sample file that feed fails: listings are still stored, but events
		// and coupons stay empty, so feeds after the failing one are not fetched.
		new File(AppTestSupport.DATA, "events.json").delete();
		try {
			Intent next = AppTestSupport.launchApp();

			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("8", count("v2_listings"));
			assertEquals("0", count("v2_events"));
			assertEquals("0", count("v2_coupons"));
		} finally {
			// Restores the deleted file so that later tests find the events feed again.
			AppTestSupport.restoreFeed("events");
		}
	}

	@Test
	public void withoutNetworkTheEventsHomeOpensWithoutASync() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so no feed is fetched at all.
		shadowOf(cm).setActiveNetworkInfo(null);

		Intent next = AppTestSupport.launchApp();

		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", count("v2_categorygroupings"));
	}
}
