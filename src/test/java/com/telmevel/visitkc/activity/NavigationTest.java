/*
 * Covers the screens' shared header, sliding menu, back key, edge drag and ad banner. setUp starts
 * the events home from the intent the launcher returns, so each test begins on a loaded home
 * screen. Analytics events are checked in Robolectric's captured log under the tag Analytics,
 * matched by their "label=" text.
 */
package com.telmevel.visitkc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telmevel.visitkc.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		home = AppTestSupport.start(HomeActivity.class, AppTestSupport.launchApp());
	}

	private static boolean analyticsLogged(String label) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			if (item.msg.contains("label=" + label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theMenuButtonOpensTheMenuWhoseEntryStartsItsScreen() {
		assertEquals("Events", ((TextView) home.findViewById(R.id.header_text)).getText().toString());
		// The menu is reached through the screen's slidingMenuBuilderBase field.
		SlidingMenu menu = home.slidingMenuBuilderBase.getSlidingMenu();
		home.findViewById(R.id.header_menu).performClick();
		assertTrue(menu.isMenuShowing());

		ListView entries = menu.findViewById(R.id.menu_list);
		// There are six menu entries; entry 2 starts the category screen with the places_to_eat
		// key and title, and picking it closes the menu.
		assertEquals(6, entries.getAdapter().getCount());
		entries.performItemClick(null, 2, 0);

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CategoryListingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("places_to_eat", next.getStringExtra("kg"));
		assertEquals(R.string.TITLE_PLACES_TO_EAT, next.getIntExtra("kt", 0));
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void backClosesAnOpenMenuBeforeGoingBack() {
		home.findViewById(R.id.header_menu).performClick();

		// The first back press only closes the open menu and leaves the screen running; the second
		// finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.slidingMenuBuilderBase.getSlidingMenu().isMenuShowing());
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void theLogoOpensTheEventsHomeAndIsReported() {
		home.findViewById(R.id.header_logo).performClick();

		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(analyticsLogged("Home Logo"));
	}

	/**
	 * Drags from x = 2, the left edge, 198 px to the right within 60 ms. The events go through the
	 * decor view, so the sliding menu receives them as it would a real finger.
	 */
	private static void drag(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 300, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 200, 300, 0));
	}

	@Test
	public void aDragFromTheEdgeOpensTheMenuExceptOnTheMap() {
		drag(home);
		assertTrue(home.slidingMenuBuilderBase.getSlidingMenu().isMenuShowing());

		// kit, klat and klon give the map a title and a latitude and longitude.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListingMapActivity.class).putExtra("kit", "Jazz Cellar").putExtra("klat", 39.091).putExtra("klon", -94.562);
		ListingMapActivity map = AppTestSupport.start(ListingMapActivity.class, intent);
		drag(map);
		assertFalse(map.slidingMenuBuilderBase.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void theAdShowsOnlyOnItsScreenCountsAndItsCloseButtonHidesIt() {
		// The home screen was the first screen counted (count 0)
		assertEquals(View.GONE, home.findViewById(R.id.bad).getVisibility());
		// The first coupons screen is count 1 and still shows no ad.
		Intent coupons = new Intent(RuntimeEnvironment.getApplication(), CouponsActivity.class);
		assertEquals(View.GONE, AppTestSupport.start(CouponsActivity.class, coupons).findViewById(R.id.bad).getVisibility());
		// The next screen started is count 2, the one that shows the ad.
		CouponsActivity third = AppTestSupport.start(CouponsActivity.class, coupons);
		assertEquals(View.VISIBLE, third.findViewById(R.id.bad).getVisibility());

		// The close button hides the ad once idled and logs "Ad closed", and the screen started
		// after it gets no ad either.
		third.findViewById(R.id.adViewClose).performClick();
		AppTestSupport.idle(Duration.ZERO);
		assertEquals(View.GONE, third.findViewById(R.id.bad).getVisibility());
		assertTrue(analyticsLogged("Ad closed"));
		assertEquals(View.GONE, AppTestSupport.start(CouponsActivity.class, coupons).findViewById(R.id.bad).getVisibility());
	}
}
