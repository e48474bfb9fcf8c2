/*
 * Base for the app's screens: onCreate counts screen views inside an expiring window kept in
 * private shared preferences, builds a sliding menu when a subclass names a builder class, takes
 * the analytics tracker and opens the shared database helper once per process. Subclasses then
 * call prepActivity to set their layout, wire the header buttons and show or hide the ad banner
 * based on that view count. The back key and home icon go through the sliding menu first and close
 * it when it is open. Logo and ad-close taps are also reported as analytics events.
 */
package com.telmevel.visitkc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telmevel.frameworks.util.android.SQLiteDatabaseHelper;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.application.AnalyticsApplication;
import com.telmevel.visitkc.slidingmenu.SlidingMenuBuilderBase;
import com.telmevel.visitkc.util.Constants;

import java.util.Arrays;

public abstract class AbstractActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Static, so it is shared by every activity in the process; it is created by the first
	 * onCreate that finds it null and reused afterwards.
	 */
	protected static SQLiteDatabaseHelper DATABASE_HELPER;
	protected SlidingMenuBuilderBase slidingMenuBuilderBase;
	protected AnalyticsApplication application;

    protected TextView titleText;
    protected ImageView menuToggle;
    protected ImageView headerLogo;
    protected ImageView adClose;
    /**
     * Number of screens created in the current expiry window; prepActivity compares it with
     * Constants.SHOW_AD_ON_SCREEN_COUNTS.
     */
    protected int screenCount;
    protected SharedPreferences sharedPrefs = null;
    protected SharedPreferences.Editor sharedPrefsEditor;
	/**
	 * Static and reassigned on each onCreate; onClick reads it through the class name.
	 */
	public static Tracker ANALYTICS_TRACKER;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Determine how many times screen has been viewed. Needed for ad serving code.
        sharedPrefs = getApplicationContext().getSharedPreferences("spdata", Context.MODE_PRIVATE);
        sharedPrefsEditor = sharedPrefs.edit();
        screenCount = sharedPrefs.getInt("spac",0);
        // A stored value of 0 (never written) is always in the past, so the first run takes the
        // reset branch and starts a new window.
        long screenCountExp = sharedPrefs.getLong("space",0);
        // Inside the window the count rises by one per created screen; once the window has passed,
        // the count restarts at 0 and a new expiry SHOW_AD_COUNT_EXPIRES milliseconds ahead is
        // stored. Example: a stored count of 2 with an unexpired window becomes 3, and with an
        // expired window it becomes 0.
        if (System.currentTimeMillis() < screenCountExp) {
            screenCount++;
        } else {
            screenCount = 0;
            screenCountExp = System.currentTimeMillis() + Constants.SHOW_AD_COUNT_EXPIRES;
            sharedPrefsEditor.putLong("space",screenCountExp);
        }

        sharedPrefsEditor.putInt("spac",screenCount);
        // commit writes synchronously, so the next activity's onCreate reads the updated count.
        sharedPrefsEditor.commit();
        
		// Runs before the subclass's own setup, so slidingMenuBuilderBase is ready for the back
		// and home handling; it stays null when setSlidingMenu returns null.
		createSlidingMenu();

        application = (AnalyticsApplication) getApplication();
        ANALYTICS_TRACKER = application.getDefaultTracker();

		if (DATABASE_HELPER == null) {
			DATABASE_HELPER = new SQLiteDatabaseHelper("kc_data", R.raw.kc_data, this, SQLiteDatabaseHelper.getCurrentVersion(this), false);
		}
		try{
			Class.forName("android.os.AsyncTask");
		}
		catch(Throwable t){}

	}

    /**
     * Reads screenCount, so it must be called after this class's onCreate. titleId is a string
     * resource id, and the header views are looked up only when showHeader is true.
     */
    protected void prepActivity(int layout, int titleId, boolean showHeader) {

        setContentView(layout);

        if (showHeader) {
            titleText = (TextView) findViewById(R.id.header_text);
            menuToggle = (ImageView) findViewById(R.id.header_menu);
            headerLogo = (ImageView) findViewById(R.id.header_logo);
            titleText.setText(titleId);
            menuToggle.setOnClickListener(this);
            headerLogo.setOnClickListener(this);
        }

        // Layouts without the ad container are left alone. The banner is shown only when
        // screenCount is one of the configured counts and is hidden otherwise; the close button is
        // wired only when the banner is shown.
        if (findViewById(R.id.bad) != null) {
            if (Arrays.asList(Constants.SHOW_AD_ON_SCREEN_COUNTS).contains(screenCount)) {
                adClose = (ImageView) findViewById(R.id.adViewClose);
                adClose.setOnClickListener(this);
                findViewById(R.id.bad).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bad).setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * The home icon toggles the sliding menu when the subclass enables that and supplies a menu
	 * class; otherwise it acts as back if that is enabled. Either way the event is reported as
	 * handled.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Android home button
            case android.R.id.home:
                if (enableHomeIconActionSlidingMenu() && setSlidingMenu() != null) {
                    slidingMenuBuilderBase.getSlidingMenu().toggle();
                } else {
                    if (enableHomeIconActionBack()) {
                        onCustomBackPressed();
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        
		return result;
    }

    /**
     * Every back key press is consumed here and routed through onCustomBackPressed.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Device back button
            case KeyEvent.KEYCODE_BACK:
                onCustomBackPressed();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
	
	/**
	 * An open sliding menu is closed instead of leaving the screen, so the default back behaviour
	 * runs only once the menu is closed.
	 */
	private void onCustomBackPressed() {
        if (setSlidingMenu() != null && slidingMenuBuilderBase.getSlidingMenu().isMenuShowing()) {
            slidingMenuBuilderBase.getSlidingMenu().toggle();
        } else {
            onBackPressed();
        }
	}
    /**
     * Builds the menu through the returned class's no-argument constructor; if that fails, the
     * stack trace is printed and no menu is set.
     */
    private void createSlidingMenu() {
        Class<?> slidingMenu = setSlidingMenu();
        if (slidingMenu != null) {
            try {
                slidingMenuBuilderBase = (SlidingMenuBuilderBase) slidingMenu.newInstance();
                slidingMenuBuilderBase.createSlidingMenu(this);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hooks for subclasses; the defaults of null and false mean no sliding menu and no home-icon
     * action.
     */
    public Class<?> setSlidingMenu() {return null;}
    public boolean enableHomeIconActionBack() {return false;}
    public boolean enableHomeIconActionSlidingMenu() {return false;}

    /**
     * Reports the activity's start and stop to Google Analytics so screen visibility is tracked.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * The logo opens HomeActivity with a slide-in animation, the menu icon toggles the sliding
     * menu and the ad-close button hides the banner. Only the logo and ad-close taps set a label,
     * so only they send a ui_action event.
     */
    @Override
    public void onClick(View view) {
        String buttonPressed = null;
        switch (view.getId()) {
            case R.id.header_logo:
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in,R.anim.no_change);
                buttonPressed = "Home Logo";
                break;
			case R.id.header_menu:
                slidingMenuBuilderBase.getSlidingMenu().toggle();
				break;
            case R.id.adViewClose:
                findViewById(R.id.bad).setVisibility(View.GONE);
                buttonPressed = "Ad closed";
                break;
            default:
                break;
		}
		if (buttonPressed != null) {
            AbstractActivity.ANALYTICS_TRACKER.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel(buttonPressed)
                    .build());
		}
	}
	
}
