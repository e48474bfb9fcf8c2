/*
 * Fills the sliding menu with the labels of the MENU_ITEMS string array. Tapping a row closes the
 * menu and opens the screen for that row's position with a slide-in animation. The label order and
 * the position switch in getMenuIntent must stay in step, or rows open the wrong screen.
 */
package com.telmevel.visitkc.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telmevel.visitkc.R;
import com.telmevel.visitkc.activity.CategoryListingActivity;
import com.telmevel.visitkc.activity.CouponsActivity;
import com.telmevel.visitkc.activity.FavoritesActivity;
import com.telmevel.visitkc.activity.HomeActivity;
import com.telmevel.visitkc.activity.SearchActivity;

/**
 * The app's menu: one entry for each screen that opens from nowhere else, in the order of
 * R.array.MENU_ITEMS.
 */
public class SlidingMenuBuilderVisitKC extends SlidingMenuBuilderBase {

	@Override
	protected View createMenuView(final Activity activity) {
		ListView list = (ListView) activity.getLayoutInflater().inflate(R.layout.sliding_menu, null);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_single_item,
				activity.getResources().getStringArray(R.array.MENU_ITEMS)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// slidingMenu is assigned in createSlidingMenu before it builds this view, so it
				// is set by the time a row can be tapped; toggle closes the open menu.
				slidingMenu.toggle();
				activity.startActivity(getMenuIntent(activity, position));
				activity.overridePendingTransition(R.anim.slide_in, R.anim.no_change);
			}
		});
		return list;
	}

	protected Intent getMenuIntent(Activity activity, int position) {
		switch (position) {
		case 0:
			return new Intent(activity, HomeActivity.class);
		case 1:
			// Both listing rows open the same screen; only the "kg" grouping name and the "kt"
			// title resource differ.
			return new Intent(activity, CategoryListingActivity.class).putExtra("kg", "things_to_do").putExtra("kt", R.string.TITLE_THINGS_TO_DO);
		case 2:
			return new Intent(activity, CategoryListingActivity.class).putExtra("kg", "places_to_eat").putExtra("kt", R.string.TITLE_PLACES_TO_EAT);
		case 3:
			return new Intent(activity, CouponsActivity.class);
		case 4:
			return new Intent(activity, FavoritesActivity.class);
		// Every position past 4, meaning the sixth row and any after it, opens the search screen.
		default:
			return new Intent(activity, SearchActivity.class);
		}
	}
}
