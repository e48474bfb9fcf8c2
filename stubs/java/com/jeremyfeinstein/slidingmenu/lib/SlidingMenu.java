/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small working replacement
 * written for this app. A menu panel lies over the activity's window; toggle() shows and hides
 * it, a drag to the right from the left edge opens it while sliding is enabled, and a touch beside
 * the open panel closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	protected View menu;
	protected boolean slidingEnabled = true;
	protected float downX = -1;
	protected boolean closeOnUp;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		addView(menu, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		menu.setVisibility(View.GONE);
	}

	/**
	 * Lays the menu over the activity's window, so it stays when the activity sets its content.
	 */
	public void attachToActivity(Activity activity) {
		((ViewGroup) activity.getWindow().getDecorView()).addView(this,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		menu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float edge = 20 * getResources().getDisplayMetrics().density;
			closeOnUp = isMenuShowing() && event.getX() > menu.getWidth();
			downX = !isMenuShowing() && slidingEnabled && event.getX() <= edge ? event.getX() : -1;
			// Touches away from the left edge of a closed menu go on to the content below
			return isMenuShowing() || downX >= 0;
		case MotionEvent.ACTION_MOVE:
			if (downX >= 0 && event.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				downX = -1;
				toggle();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (closeOnUp) {
				toggle();
			}
			// fall through
		default:
			closeOnUp = false;
			downX = -1;
			return true;
		}
	}
}
