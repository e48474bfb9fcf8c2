/*
 * Robolectric tests of the detail, map and favourites screens, driven through their views against
 * the stub feed server. Each test starts from a launched app and its home screen. It then opens a
 * screen with the extras the app uses, taps views, and checks the text shown and the intents
 * started. The favourites tests also read the stored sign-in file and ask the server for a user's
 * favourites list.
 */
package com.telmevel.visitkc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.Marker;
import com.telmevel.frameworks.util.android.AndroidFileUtilities;
import com.telmevel.visitkc.R;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailMapFavoritesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		// Launching through the splash and starting the screen it opened gives each test the state
		// of a normal start.
		AppTestSupport.start(HomeActivity.class, AppTestSupport.launchApp());
	}

	private ListingDetailActivity detail(String id, int kind) {
		// The id and kind go in the ki and kl extras; the title extra is the same for every kind.
		Intent intent = new Intent(app, ListingDetailActivity.class).putExtra("ki", id).putExtra("kt", R.string.TITLE_EVENTS).putExtra("kl", kind);
		return AppTestSupport.start(ListingDetailActivity.class, intent);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Intent tap(Activity screen, int id) {
		// Returns the intent the screen started after the click and idling, or null when the tap
		// started nothing; reading it also consumes it.
		screen.findViewById(id).performClick();
		AppTestSupport.idle(Duration.ZERO);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void listingDetailShowsItsFieldsAndItsTapsOpenWebsiteCallMapAndShareLinks() {
		ListingDetailActivity screen = detail("104", 1);

		assertEquals("Jazz Cellar", text(screen, R.id.title_label));
		assertEquals("18th & Vine", text(screen, R.id.title_meta));
		assertEquals("1800 Vine St, Kansas City, MO 64108", text(screen, R.id.directions_meta));
		assertEquals("1-800-JAZZ-KC1", text(screen, R.id.call_meta));
		assertEquals("Late-night jazz in a brick basement club.", text(screen, R.id.description_meta));

		// Tapping the title opens the listing's website address.
		assertEquals("https://kc.example.org/sites/104", tap(screen, R.id.title_label).getDataString());
		Intent call = tap(screen, R.id.call_img);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent turns the phone letters into keypad digits: JAZZ becomes 5299 and KC1
		// becomes 521.
		assertEquals("tel:1-800-5299-521", call.getDataString());
		Intent map = tap(screen, R.id.directions_label);
		assertEquals(ListingMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Jazz Cellar", map.getStringExtra("kit"));
		assertEquals("1800 Vine St, Kansas City, MO 64108", map.getStringExtra("km"));
		assertEquals(39.091, map.getDoubleExtra("klat", 0), 1e-9);

		// The share tap starts nothing; it shows the floating share buttons, and a second tap
		// hides them.
		assertNull(tap(screen, R.id.share));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.share_floater).getVisibility());
		assertTrue(tap(screen, R.id.btn_social_facebook).getDataString().contains("link=https%3A%2F%2Fkc.example.org%2Flistings%2F104&"));
		assertTrue(tap(screen, R.id.btn_social_twitter).getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		tap(screen, R.id.share);
		assertEquals(View.GONE, screen.findViewById(R.id.share_floater).getVisibility());

		tap(screen, R.id.back);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void eventAndCouponDetailsShowTheirOwnMetaAndDescription() {
		ListingDetailActivity event = detail("202", 2);
		// An event's meta text puts its date range and its times on two lines.
		assertEquals("Wednesday, July 10 - Friday, July 12, 2030\n11 AM - 9 PM", text(event, R.id.title_meta));
		assertEquals("Riverfront Park", text(event, R.id.directions_meta));
		// Event descriptions show in the web view, and the plain text view is hidden.
		assertEquals(View.VISIBLE, event.findViewById(R.id.description_meta_webview).getVisibility());
		assertEquals(View.GONE, event.findViewById(R.id.description_meta).getVisibility());

		ListingDetailActivity coupon = detail("301", 3);
		assertEquals("Smoke Stack BBQ", text(coupon, R.id.title_label));
		assertEquals("Free dessert with any platter", text(coupon, R.id.title_meta));
		assertEquals("300 Grand Blvd, Kansas City, MO 64106", text(coupon, R.id.directions_meta));
		assertEquals("Show this coupon when you order a platter.", text(coupon, R.id.description_meta));
		// Coupons hide the favourite heart, and INVISIBLE keeps its space in the layout.
		assertEquals(View.INVISIBLE, coupon.findViewById(R.id.title_img).getVisibility());
	}

	@Test
	public void missingCoordinatesPhoneIdOrKindLeaveThoseTapsAndFieldsEmpty() {
		// Listing 108 has no coordinates, so the directions tap starts nothing.
		ListingDetailActivity noCoordinates = detail("108", 1);
		assertNull(tap(noCoordinates, R.id.directions_img));
		ListingDetailActivity noPhone = detail("103", 1);
		assertEquals("", text(noPhone, R.id.call_meta));
		assertNull(tap(noPhone, R.id.call_label));

		// An unknown id, or a kind outside 1 to 3, leaves the title empty instead of failing.
		assertEquals("", text(detail("999", 1), R.id.title_label));
		assertEquals("", text(detail("104", 7), R.id.title_label));
	}

	private ListingMapActivity map() {
		Intent intent = new Intent(app, ListingMapActivity.class).putExtra("kt", R.string.TITLE_THINGS_TO_DO).putExtra("kit", "Jazz Cellar")
				.putExtra("km", "1800 Vine St").putExtra("klat", 39.091).putExtra("klon", -94.562);
		return AppTestSupport.start(ListingMapActivity.class, intent);
	}

	@Test
	public void mapShowsTheListingAndTheUserInKansasCityWithDirectionsBetweenThem() {
		ListingMapActivity alone = map();
		// With no known device position the map holds only the listing's marker and zooms to level
		// 15 on it.
		assertEquals(1, alone.map.getMarkers().size());
		assertEquals(15, alone.map.getCameraUpdates().get(0).zoom, 0);
		assertEquals("http://maps.google.com/maps?daddr=39.091,-94.562&mode=driving", tap(alone, R.id.btn_directions).getDataString());

		// This point is about four miles from the city centre, well inside the 30-mile radius, so
		// the map adds a user marker and fits the camera to both points.
		AppTestSupport.placeDevice(39.04, -94.59);
		ListingMapActivity screen = map();

		assertEquals("Jazz Cellar", text(screen, R.id.title));
		List<Marker> markers = screen.map.getMarkers();
		assertEquals(2, markers.size());
		CameraUpdate camera = screen.map.getCameraUpdates().get(0);
		// The bounds take the user's latitude as the south edge and the listing's longitude as the
		// east edge, since 39.04 < 39.091 and -94.59 < -94.562.
		assertEquals(39.04, camera.bounds.southwest.latitude, 1e-9);
		assertEquals(-94.562, camera.bounds.northeast.longitude, 1e-9);

		// Marker 0 is the listing and marker 1 is the user, whose info window hides the address
		// line.
		View info = markers.get(0).showInfoWindow();
		assertEquals("Jazz Cellar", ((TextView) info.findViewById(R.id.list_item_title)).getText().toString());
		assertEquals("1800 Vine St", ((TextView) info.findViewById(R.id.list_item_address)).getText().toString());
		info = markers.get(1).showInfoWindow();
		assertEquals("You are here", ((TextView) info.findViewById(R.id.list_item_title)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.list_item_address).getVisibility());

		// With a user position, the directions address gains a start point before the destination.
		assertEquals("http://maps.google.com/maps?saddr=39.04,-94.59&daddr=39.091,-94.562&mode=driving", tap(screen, R.id.btn_directions).getDataString());
		tap(screen, R.id.btn_back_to_listing);
		assertTrue(screen.isFinishing());
	}

	private static boolean favoriteIconOn(ListingDetailActivity screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.title_img)).getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_on;
	}

	@Test
	public void theHeartSignsInThenAddsAndRemovesTheFavourite() throws Exception {
		ListingDetailActivity screen = detail("202", 2);

		// With no stored sign-in, the first tap signs in as local-user, saves that UID to
		// gigya.txt and adds event 202 to the server's list.
		tap(screen, R.id.title_img);
		assertEquals("local-user", AndroidFileUtilities.readFileData("gigya.txt", app));
		assertEquals("{\"favorites\":[\"202\"]}", AppTestSupport.request("/favorites?uid=local-user"));
		assertTrue(favoriteIconOn(screen));

		tap(screen, R.id.title_img);
		assertEquals("{\"favorites\":[]}", AppTestSupport.request("/favorites?uid=local-user"));
		assertTrue(!favoriteIconOn(screen));

		// Calls the result handler directly with a failure answer.
		screen.processFavoriteSendResult(new JSONObject("{\"success\":\"false\"}"));
		assertEquals("Your favorite could not be saved. Please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(!favoriteIconOn(screen));
	}

	private FavoritesActivity favorites() {
		return AppTestSupport.start(FavoritesActivity.class, new Intent(app, FavoritesActivity.class));
	}

	@Test
	public void favouritesListsTheUsersEventsAndListingsAndReloadsAfterTheDetail() throws Exception {
		// Stores list-user as the signed-in user before the screen opens.
		AndroidFileUtilities.writeFileData("gigya.txt", "list-user", app);
		AppTestSupport.request("/favorites/add?uid=list-user&id=202");
		AppTestSupport.request("/favorites/add?uid=list-user&id=105");
		// The unknown id abc adds no row, so only 202 and 105 are listed.
		AppTestSupport.request("/favorites/add?uid=list-user&id=abc");
		FavoritesActivity screen = favorites();
		android.widget.ListView list = screen.findViewById(R.id.list_view);

		assertEquals(java.util.Arrays.asList("Riverfront Food Festival", "Smoke Stack BBQ"), AppTestSupport.titles(list));

		// The row opens its detail for a result; on return the screen loads the favourites again,
		// so removing 202 on the server drops it from the list.
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(2, opened.getIntExtra("kl", 0));
		AppTestSupport.request("/favorites/remove?uid=list-user&id=202");
		// Even a cancelled result brings the reload.
		shadowOf(screen).receiveResult(opened, Activity.RESULT_CANCELED, null);
		AppTestSupport.idle(Duration.ZERO);
		assertEquals(java.util.Arrays.asList("Smoke Stack BBQ"), AppTestSupport.titles(list));
	}

	@Test
	public void favouritesSignsInFirstAndShowsTheEmptyAndNoNetworkMessages() {
		// With no gigya.txt, the screen signs in first and stores local-user.
		FavoritesActivity screen = favorites();
		assertEquals("local-user", AndroidFileUtilities.readFileData("gigya.txt", app));
		assertEquals("You have no favorites yet.", text(screen, R.id.no_data_msg));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a new favourites screen shows its no-network view.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(View.VISIBLE, favorites().findViewById(R.id.no_network).getVisibility());
	}
}
