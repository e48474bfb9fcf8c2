package com.telmevel.visitkc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("4", AppTestSupport.query("SELECT COUNT(*) AS n FROM v2_events").get(0).get("n"));
		assertEquals("8", AppTestSupport.query("SELECT COUNT(*) AS n FROM v2_listings").get(0).get("n"));
		assertEquals("3", AppTestSupport.query("SELECT COUNT(*) AS n FROM v2_coupons").get(0).get("n"));
		assertEquals("13", AppTestSupport.query("SELECT COUNT(*) AS n FROM v2_categorygroupings").get(0).get("n"));
		assertEquals("5", AppTestSupport.query("SELECT COUNT(*) AS n FROM v2_eventregion").get(0).get("n"));
	}
}
