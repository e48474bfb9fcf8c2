package com.telmevel.visitkc.activity;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric as Android would: the feed server replacement with the sample
 * data in stubs/data, then the launcher activity, run to the screen it opens, whose title and rows
 * are printed. Not a test: it asserts nothing and is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		FeedServer server = FeedServer.start(0, new File("stubs/data"));
		System.setProperty("visitkc.server", server.getAddress());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Intent next = AppTestSupport.launchApp();
		if (next == null) {
			System.out.println("The splash opened no screen.");
			return;
		}
		Activity screen = AppTestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);

		System.out.println("== " + ((TextView) screen.findViewById(R.id.header_text)).getText() + " ==");
		ListAdapter rows = ((ListView) screen.findViewById(R.id.list_view)).getAdapter();
		if (rows == null || rows.getCount() == 0) {
			View noData = screen.findViewById(R.id.no_data_msg);
			System.out.println(noData == null ? "(no rows)" : ((TextView) noData).getText());
		} else {
			for (int i = 0; i < rows.getCount(); i++) {
				ListItemSingleValue row = (ListItemSingleValue) rows.getItem(i);
				System.out.println(row.getTitle() + " | " + row.getMeta());
			}
		}
		server.stop();
	}
}
