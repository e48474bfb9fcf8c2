/*
 * Exercises the list screens (the events home, the category listings and the coupons) against the
 * sample data. Each test may edit the database first, then starts a screen, drives its filter
 * spinners, apply button, sort buttons and row taps, and reads the row titles. Spinner picks and
 * apply are followed by idling the main looper, because the screens reload rows through background
 * tasks whose results are posted back. Row taps are checked through the next started intent. Its
 * "ki" extra holds the item id and its "kl" extra an int that differs by screen: 1 for category
 * listings, 2 for events, 3 for coupons.
 */
package com.telmevel.visitkc.activity;

import static com.telmevel.visitkc.activity.AppTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmevel.visitkc.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		// launchApp runs the first sync, so the tables hold the sample feeds before any list
		// screen starts.
		AppTestSupport.launchApp();
	}

	private static <T extends ListViewActivity> T start(Class<T> screen) {
		return AppTestSupport.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/**
	 * Selecting a position fires the spinner's listener. Idling then lets posted work, such as
	 * refilling the subcategory spinner, finish before the test reads the screen.
	 */
	private static void pick(ListViewActivity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		AppTestSupport.idle(Duration.ZERO);
	}

	private static void apply(ListViewActivity screen) {
		screen.findViewById(R.id.btn_apply_filters).performClick();
		AppTestSupport.idle(Duration.ZERO);
	}

	@Test
	public void eventsHomeListsDefaultCategoriesByStartDateAndOpensTheTappedEvent() {
		// With the end date cleared, the test can check that the meta text falls back to the start
		// date alone.
		AppTestSupport.exec("UPDATE v2_events SET enddate = '' WHERE eventid = '204'");
		HomeActivity home = start(HomeActivity.class);
		ListView list = home.findViewById(R.id.list_view);

		// Rows come in start-date order. City Marathon is missing because its Sports category is
		// not shown until every category is picked.
		assertEquals(Arrays.asList("Gallery Walk", "Summer Jazz Nights", "Riverfront Food Festival"), titles(list));
		assertEquals("Friday, May 3, 2030", home.rowItems.get(0).getMeta()); // its start date, with no end date
		// A recurring event's meta text begins with its recurrence rather than a single date.
		assertTrue(home.rowItems.get(1).getMeta().startsWith("Every Friday Jun 7"));

		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ListingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("204", detail.getStringExtra("ki"));
		assertEquals(2, detail.getIntExtra("kl", 0));
	}

	@Test
	public void rowsLoadedOnABackgroundThreadReachTheListOnlyFromTheMainThread() throws Exception {
		for (Class<? extends ListViewActivity> screenClass : Arrays.asList(HomeActivity.class, CouponsActivity.class)) {
			List<Runnable> queued = new ArrayList<Runnable>();
			// Queues AsyncTask work instead of running it, so the test decides which thread runs
			// the load.
			ShadowPausedAsyncTask.overrideExecutor(queued::add);
			ListViewActivity screen = start(screenClass);
			ListView list = screen.findViewById(R.id.list_view);
			// Clicking the sort filters control starts a reload, whose background work lands in
			// queued.
			screen.findViewById(R.id.sort_filters).performClick();
			AppTestSupport.idle(Duration.ZERO);

			// Runs the load on a plain thread. The adapter must still be empty afterwards, because
			// rows reach it only through the main looper.
			Thread load = new Thread(queued.get(0));
			load.start();
			load.join();
			assertEquals(0, list.getAdapter().getCount());

			// Idling runs the posted result on the main thread, which fills the adapter with the
			// three rows.
			AppTestSupport.idle(Duration.ZERO);
			assertEquals(3, list.getAdapter().getCount());
		}
	}

	/**
	 * Formats today plus offset days as yyyy-MM-dd; for example, an offset of 10 gives the date
	 * ten days ahead. Locale.US keeps the digits in ASCII.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/**
	 * Each event gets a category row and a region row so the home's filters can match it, and its
	 * start and end fall on the same day.
	 */
	private static void addEvent(String id, String title, String date) {
		AppTestSupport.exec("INSERT INTO v2_events (eventid, listingid, title, startdate, enddate, recurrence) VALUES (?, '0', ?, ?, ?, '')", id, title, date, date);
		AppTestSupport.exec("INSERT INTO v2_eventcategory VALUES (?, 'Arts')", id);
		AppTestSupport.exec("INSERT INTO v2_eventregion VALUES (?, 'Downtown')", id);
	}

	@Test
	public void dateFilterKeepsTodayTheComingWeekendOrTheNextSevenDays() {
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Days until the coming Saturday; on a Sunday this is -1, the Saturday just past. For
		// example, on a Wednesday (4) it is 7 - 4 = 3.
		int toSaturday = dayOfWeek == Calendar.SUNDAY ? -1 : Calendar.SATURDAY - dayOfWeek;
		addEvent("901", "Today Fair", day(0));
		addEvent("902", "Weekend Fair", day(toSaturday));
		addEvent("903", "Later Fair", day(10));
		HomeActivity home = start(HomeActivity.class);
		ListView list = home.findViewById(R.id.list_view);

		// Position 1 keeps only today's events, so Later Fair and Gallery Walk, dated 2030, drop
		// out.
		pick(home, R.id.filter_date, 1);
		apply(home);
		assertTrue(titles(list).contains("Today Fair"));
		assertFalse(titles(list).contains("Later Fair"));
		assertFalse(titles(list).contains("Gallery Walk"));

		// Position 2 keeps the coming weekend, which holds Weekend Fair but not the event ten days
		// out.
		pick(home, R.id.filter_date, 2);
		apply(home);
		assertTrue(titles(list).contains("Weekend Fair"));
		assertFalse(titles(list).contains("Later Fair"));

		// Position 3 covers the next seven days: it keeps today but not ten days ahead, nor 2030.
		pick(home, R.id.filter_date, 3);
		apply(home);
		assertTrue(titles(list).contains("Today Fair"));
		assertFalse(titles(list).contains("Later Fair"));
		assertFalse(titles(list).contains("Gallery Walk"));
	}

	@Test
	public void eventsFollowTheCategoryAndRegionFiltersAndTheSorts() {
		HomeActivity home = start(HomeActivity.class);
		ListView list = home.findViewById(R.id.list_view);

		pick(home, R.id.filter_one, 3); // Music
		apply(home);
		assertEquals(Arrays.asList("Summer Jazz Nights", "Riverfront Food Festival"), titles(list));

		pick(home, R.id.filter_one, 0); // every category, Sports too
		pick(home, R.id.filter_two, 3); // Midtown
		apply(home);
		assertEquals(Arrays.asList("Gallery Walk", "City Marathon"), titles(list));

		// The second sort reorders the rows and shows its on marker; the first sort restores the
		// start-date order and its own marker.
		home.findViewById(R.id.sort_by_two).performClick();
		assertEquals(Arrays.asList("City Marathon", "Gallery Walk"), titles(list));
		assertEquals(View.VISIBLE, home.findViewById(R.id.sort_by_two_on).getVisibility());
		home.findViewById(R.id.sort_by_one).performClick();
		assertEquals(Arrays.asList("Gallery Walk", "City Marathon"), titles(list));
		assertEquals(View.VISIBLE, home.findViewById(R.id.sort_by_one_on).getVisibility());
	}

	/**
	 * kg selects the category group key and kt is the string resource shown as the header title.
	 */
	private static CategoryListingActivity startCategory(String key, int title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListingActivity.class).putExtra("kg", key).putExtra("kt", title);
		return AppTestSupport.start(CategoryListingActivity.class, intent);
	}

	@Test
	public void thingsToDoFiltersByCategoryWithSubcategoriesOfTheChosenCategory() {
		CategoryListingActivity screen = startCategory("things_to_do", R.string.TITLE_THINGS_TO_DO);
		ListView list = screen.findViewById(R.id.list_view);

		assertEquals("Things to Do", ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
		assertEquals(Arrays.asList("Blue River Trail", "The History Hall", "Riverfront Art Museum"), titles(list));
		// Listing rows show the address as their meta text.
		assertEquals("100 River Rd, Kansas City, MO 64105", screen.rowItems.get(2).getMeta());

		// Picking Outdoors narrows the subcategory spinner to the leading all entry plus that
		// category's subcategories, here only Hiking.
		pick(screen, R.id.filter_one, 3); // Outdoors
		Spinner subcategories = screen.findViewById(R.id.filter_two);
		assertEquals(2, subcategories.getAdapter().getCount());
		assertEquals("Hiking", subcategories.getAdapter().getItem(1));
		apply(screen);
		assertEquals(Arrays.asList("Blue River Trail"), titles(list));

		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("103", detail.getStringExtra("ki"));
		assertEquals(1, detail.getIntExtra("kl", 0));
	}

	/**
	 * Collects every item of the spinner's adapter, in order.
	 */
	private static List<Object> entries(Spinner spinner) {
		List<Object> entries = new ArrayList<Object>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			entries.add(spinner.getAdapter().getItem(i));
		}
		return entries;
	}

	@Test
	public void thingsToDoSubcategoriesFollowTheOnlyDefaultCategoryOrAllWhenNoneIs() {
		// With Museums no longer a default, only one default category is left, and the spinner
		// lists just its subcategory.
		AppTestSupport.exec("UPDATE v2_categorygroupings SET defaultgroup = 'false' WHERE catname = 'Museums'");
		Spinner subcategories = startCategory("things_to_do", R.string.TITLE_THINGS_TO_DO).findViewById(R.id.filter_two);
		assertEquals(Arrays.asList("All Subcategories", "Hiking"), entries(subcategories));

		// With no default category at all, the spinner offers every subcategory of the group, in
		// alphabetical order.
		AppTestSupport.exec("UPDATE v2_categorygroupings SET defaultgroup = 'false'");
		subcategories = startCategory("things_to_do", R.string.TITLE_THINGS_TO_DO).findViewById(R.id.filter_two);
		assertEquals(Arrays.asList("All Subcategories", "Art", "Hiking", "History", "Live Music"), entries(subcategories));
	}

	@Test
	public void placesToEatKeepsADefaultCategoryWithAnApostrophe() {
		// The doubled quote is SQL's escape for an apostrophe. The default category must still
		// match when its name holds one, so Blue Plate Diner appears.
		AppTestSupport.exec("INSERT INTO v2_categorygroupings VALUES ('places_to_eat', 'Mom''s Cooking', 'true')");
		AppTestSupport.exec("INSERT INTO v2_listings (listingid, company, sortcompany, region) VALUES ('120', 'Blue Plate Diner', 'Blue Plate Diner', 'Plaza')");
		AppTestSupport.exec("INSERT INTO v2_listingcategory VALUES ('120', 'Mom''s Cooking', 'Diner')");

		ListView list = startCategory("places_to_eat", R.string.TITLE_PLACES_TO_EAT).findViewById(R.id.list_view);
		assertEquals(Arrays.asList("2nd Street Burnt Ends", "Blue Plate Diner", "Prime Cut Steakhouse", "Smoke Stack BBQ"), titles(list));
	}

	@Test
	public void aRecycledRowOfAnItemWithoutAPhotoShowsThePlaceholderNotTheLastPhoto() throws Exception {
		// Serves a PNG under the feed name photo, so a listing's thumbnail can point at the local
		// server.
		java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/res/drawable/ic_mapview.png"), new java.io.File(AppTestSupport.DATA, "photo.json").toPath());
		AppTestSupport.exec("UPDATE v2_listings SET thumbnail = ? WHERE listingid = '106'", AppTestSupport.SERVER.getAddress() + "/feeds/photo");
		ListView list = startCategory("places_to_eat", R.string.TITLE_PLACES_TO_EAT).findViewById(R.id.list_view);

		// Binding row 1 without a view to reuse starts the photo load, and idling lets its result
		// reach the image view.
		View row = list.getAdapter().getView(1, null, list); // Prime Cut Steakhouse, with its photo
		AppTestSupport.idle(Duration.ZERO);
		ImageView image = row.findViewById(R.id.list_item_image);
		assertTrue(image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_photo_placeholder);

		// Rebinding the same view for a row without a photo must swap in the placeholder, not keep
		// the previous photo.
		list.getAdapter().getView(0, row, list); // 2nd Street Burnt Ends, with none
		assertEquals(R.drawable.ic_photo_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void placesToEatKeepsDefaultCategoriesAndFiltersByRegionAndCuisine() {
		CategoryListingActivity screen = startCategory("places_to_eat", R.string.TITLE_PLACES_TO_EAT);
		ListView list = screen.findViewById(R.id.list_view);

		assertEquals(Arrays.asList("2nd Street Burnt Ends", "Prime Cut Steakhouse", "Smoke Stack BBQ"), titles(list));
		Spinner cuisines = screen.findViewById(R.id.filter_two);
		assertEquals("All Cuisines", cuisines.getAdapter().getItem(0));

		pick(screen, R.id.filter_two, 1); // Barbecue
		apply(screen);
		assertEquals(Arrays.asList("2nd Street Burnt Ends", "Smoke Stack BBQ"), titles(list));

		pick(screen, R.id.filter_two, 0);
		// Cuisine is reset to all first, so only the region filter applies.
		pick(screen, R.id.filter_one, 4); // Plaza
		apply(screen);
		assertEquals(Arrays.asList("Prime Cut Steakhouse"), titles(list));
	}

	/**
	 * Binds the row into a fresh view and returns the text of its distance label.
	 */
	private static String distanceText(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.list_item_detail_distance)).getText().toString();
	}

	private static ListView placesToEatByDistance() {
		CategoryListingActivity screen = startCategory("places_to_eat", R.string.TITLE_PLACES_TO_EAT);
		// On this screen the first sort button sorts by distance.
		screen.findViewById(R.id.sort_by_one).performClick();
		return screen.findViewById(R.id.list_view);
	}

	@Test
	public void distanceSortMeasuresFromTheCityCentreOutsideKansasCity() {
		ListView list = placesToEatByDistance();

		assertEquals(Arrays.asList("2nd Street Burnt Ends", "Smoke Stack BBQ", "Prime Cut Steakhouse"), titles(list));
		// With no device location placed, distances are measured from downtown. The row without a
		// distance shows N/A and is placed ahead of the measured rows.
		assertEquals("N/A", distanceText(list, 0));
		assertEquals("0.7 mi from downtown", distanceText(list, 1));
		assertEquals("4.2 mi from downtown", distanceText(list, 2));
	}

	@Test
	public void distanceSortMeasuresFromTheUserInKansasCity() {
		// A position inside Kansas City makes distances relative to the device, which changes the
		// order and the wording to "away".
		AppTestSupport.placeDevice(39.0400, -94.5900);
		ListView list = placesToEatByDistance();

		assertEquals(Arrays.asList("2nd Street Burnt Ends", "Prime Cut Steakhouse", "Smoke Stack BBQ"), titles(list));
		assertEquals("0.0 mi away", distanceText(list, 1));
		assertEquals("4.3 mi away", distanceText(list, 2));
	}

	@Test
	public void couponsShowOneRowPerCompanyWithItsOfferAndOpenTheCoupon() {
		CouponsActivity screen = start(CouponsActivity.class);
		ListView list = screen.findViewById(R.id.list_view);

		// One row per company, with the offer as its meta text.
		assertEquals(Arrays.asList("Prime Cut Steakhouse", "Riverfront Art Museum", "Smoke Stack BBQ"), titles(list));
		assertEquals("10% off dinner", screen.rowItems.get(0).getMeta());

		pick(screen, R.id.filter_one, 1); // Attractions
		apply(screen);
		assertEquals(Arrays.asList("Riverfront Art Museum"), titles(list));

		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("302", detail.getStringExtra("ki"));
		// kl 3 marks a coupon to the detail screen.
		assertEquals(3, detail.getIntExtra("kl", 0));
	}

	private static void touch(ListView list, char letter) {
		// Draws the list once so it has rendered before the touch.
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
		// The index is taken to split the height into 27 equal rows, # then a to z. For example, a
		// 541 px list gives rows of (541 - 1) / 27 = 20 px, and 'z' (index 26) is touched at 20 *
		// 26 + 10 = 530.
		int rowHeight = (list.getHeight() - 1) / 27;
		int row = "#abcdefghijklmnopqrstuvwxyz".indexOf(letter);
		// x sits two pixels in from the right edge, where the letter index is touched.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 2, rowHeight * row + rowHeight / 2, 0));
		AppTestSupport.idle(Duration.ZERO);
	}

	@Test
	public void touchingALetterWithRowsJumpsToItsFirstRowAndTheEventsIndexIsOff() {
		for (int i = 10; i < 30; i++) {
			// Twenty listings, Zoo 10 to Zoo 29, give enough rows for a jump to Z to move the
			// list.
			AppTestSupport.exec("INSERT INTO v2_listings (listingid, company, sortcompany, region) VALUES (?, ?, ?, 'Downtown')", "9" + i, "Zoo " + i, "Zoo " + i);
			AppTestSupport.exec("INSERT INTO v2_listingcategory VALUES (?, 'Museums', 'Art')", "9" + i);
		}
		// An empty company name sorts ahead of the rest, so Z's first row is 4 = 1 empty row + 3
		// sample listings, and the letter lookup has to cope with a title that has no first
		// letter.
		AppTestSupport.exec("INSERT INTO v2_listings (listingid, company, sortcompany, region) VALUES ('931', '', '', 'Downtown')");
		AppTestSupport.exec("INSERT INTO v2_listingcategory VALUES ('931', 'Museums', 'Art')");
		CategoryListingActivity screen = startCategory("things_to_do", R.string.TITLE_THINGS_TO_DO);
		ListView list = screen.findViewById(R.id.list_view);

		touch(list, 'q'); // no row starts with Q
		assertEquals(0, list.getFirstVisiblePosition());
		touch(list, 'z');
		assertEquals(4, list.getFirstVisiblePosition()); // past the row with no title

		HomeActivity home = start(HomeActivity.class);
		ListView events = home.findViewById(R.id.list_view);
		events.draw(new Canvas(Bitmap.createBitmap(events.getWidth(), events.getHeight(), Bitmap.Config.ARGB_8888)));
		// On the events list the same edge touch is not consumed, so that list has no letter
		// index.
		assertFalse(events.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, events.getWidth() - 2, 10, 0)));
	}

	@Test
	public void anEmptyResultShowsTheNoDataViewAndGreysTheSortBar() {
		AppTestSupport.exec("DELETE FROM v2_coupons");
		CouponsActivity screen = start(CouponsActivity.class);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
		// The sort bar text turns a faint red (alpha 30) when there are no rows to sort.
		assertEquals(Color.argb(30, 255, 0, 0), ((TextView) screen.findViewById(R.id.sort_by_two)).getCurrentTextColor());

		// Applying filters on an empty result keeps the no-data view showing.
		apply(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
	}
}
