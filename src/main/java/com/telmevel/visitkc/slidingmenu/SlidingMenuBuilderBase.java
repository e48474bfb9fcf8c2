package com.telmevel.visitkc.slidingmenu;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Builds the sliding menu of an activity; a subclass supplies the menu's view.
 */
public abstract class SlidingMenuBuilderBase {

	protected SlidingMenu slidingMenu;

	public void createSlidingMenu(Activity activity) {
		slidingMenu = new SlidingMenu(activity);
		// slidingMenu is already set when createMenuView runs, so listeners in a subclass can use
		// it.
		slidingMenu.setMenu(createMenuView(activity));
		slidingMenu.attachToActivity(activity);
	}

	protected abstract View createMenuView(Activity activity);

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
