package com.telmevel.visitkc.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevel.visitkc.R;
import com.telmevel.visitkc.model.ListItemSingleValue;
import com.telmevel.visitkc.server.FeedServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android would: the feed server replacement with the sample
 * data in stubs/data, then the launcher activity, run to the screen it opens, whose title and rows
 * are printed once it has loaded them. Background tasks run on their own threads, as on a device.
 * Not a test: it asserts nothing and is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		FeedServer server = FeedServer.start(0, new File("stubs/data"));
		// The address is set before the launcher activity starts, so its sync goes to this server.
		System.setProperty("visitkc.server", server.getAddress());

		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// peek leaves the intent queued, so getNextStartedActivity can still take it.
		idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent next = shadowOf(first).getNextStartedActivity();
		// The wait ends after 30 s even if no screen was started.
		if (next == null) {
			System.out.println("The splash opened no screen.");
			return;
		}
		Activity screen = AppTestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		View loading = screen.findViewById(R.id.loading);
		// A screen with no loading view counts as loaded.
		idleUntil(() -> loading == null || loading.getVisibility() == View.GONE);

		System.out.println("== " + ((TextView) screen.findViewById(R.id.header_text)).getText() + " ==");
		ListAdapter rows = ((ListView) screen.findViewById(R.id.list_view)).getAdapter();
		if (rows == null || rows.getCount() == 0) {
			View noData = screen.findViewById(R.id.no_data_msg);
			System.out.println(noData == null ? "(no rows)" : ((TextView) noData).getText());
		} else {
			for (int i = 0; i < rows.getCount(); i++) {
				// The list rows are ListItemSingleValue items, so title and meta can be printed.
				ListItemSingleValue row = (ListItemSingleValue) rows.getItem(i);
				System.out.println(row.getTitle() + " | " + row.getMeta());
			}
		}
		server.stop();
	}

	/**
	 * Runs the main looper while the background tasks work, until done holds or 30 s have passed.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 3000 rounds of a 10 ms sleep make the 30 s limit; the sleep gives the background threads
		// real time while the looper clock also moves on.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			AppTestSupport.idle(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
