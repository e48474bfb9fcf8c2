/*
 * Shared Robolectric set-up. It starts one local feed server over a temporary copy of the stub
 * feeds, points the app at it through the visitkc.server property, runs background tasks on the
 * calling thread and clears the static state the app keeps between tests. Helpers launch screens,
 * place the device, read list rows, call the server and reach the kc_data database.
 */
package com.telmevel.visitkc.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.gigya.socialize.android.GSAPI;
import com.telmevel.frameworks.util.android.SQLiteDatabaseHelper;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.model.ListItemSingleValue;
import com.telmevel.visitkc.server.FeedServer;
import com.telmevel.visitkc.util.AsyncTaskThreadUtilities;
import com.telmevel.visitkc.util.GigyaUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up: one feed server replacement on a copy of stubs/data, background tasks run in
 * line, and the app's static state cleared between tests.
 */
public class AppTestSupport {

	public static FeedServer SERVER;
	public static File DATA;

	public static void setUp() throws IOException {
		// The server and its data folder are made once per JVM and reused by later tests; only the
		// static state below is reset each time.
		if (SERVER == null) {
			DATA = Files.createTempDirectory("feeds").toFile();
			restoreFeed("category_groupings", "listings", "events", "coupons");
			SERVER = FeedServer.start(0, DATA);
			// The property must be set before Constants is first loaded, because its URLs are
			// fixed when that class initialises; set later, they would keep the localhost default.
			System.setProperty("visitkc.server", SERVER.getAddress());
		}
		// Makes AsyncTask bodies run at once on the calling thread, so feed loads have finished
		// before the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These statics outlive a single test, so leftovers from one test would reach the next.
		AbstractActivity.DATABASE_HELPER = null;
		AsyncTaskThreadUtilities.JSON_OBJECT = null;
		GigyaUtilities.setProfile(null);
		GSAPI.getInstance().setSocializeEventListener(null);
	}

	public static void restoreFeed(String... names) throws IOException {
		for (String name : names) {
			// REPLACE_EXISTING lets a test put back a feed it altered.
			Files.copy(new File("stubs/data", name + ".json").toPath(), new File(DATA, name + ".json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Launches the app as the launcher does and waits out the splash.
	 * @return The intent of the screen that the splash opened, or null
	 */
	public static Intent launchApp() {
		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		idle(Duration.ofSeconds(4));
		return shadowOf(first).getNextStartedActivity();
	}

	/**
	 * Gives the device a last known position that the app may read.
	 */
	public static void placeDevice(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// A current time makes this fix the newest, which updateLocation prefers across providers.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	public static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs work posted to the main thread, so the screen's first loads have finished when this
		// returns.
		idle(Duration.ZERO);
		return activity;
	}

	/**
	 * The title of each row of a list view.
	 */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// A list with no adapter gives an empty result; every row must be a ListItemSingleValue,
		// or the cast throws.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(((ListItemSingleValue) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/**
	 * Sends a request to the feed server replacement and returns its answer.
	 */
	public static String request(String path) throws IOException {
		try (java.io.InputStream in = new java.net.URL(SERVER.getAddress() + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	public static void exec(String sql, Object... args) {
		// Opens kc_data directly, outside the app's helper, and closes it after the one statement.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("kc_data", 0, null);
		db.execSQL(sql, args);
		db.close();
	}

	public static ArrayList<HashMap<String, String>> query(String sql) {
		// With freshInstall false the first open does not drop and recreate the tables; runQuery
		// opens the helper and closes it around the query.
		SQLiteDatabaseHelper db = new SQLiteDatabaseHelper("kc_data", R.raw.kc_data, RuntimeEnvironment.getApplication(), 1, false);
		return db.runQuery(sql);
	}
}
