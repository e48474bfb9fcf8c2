/*
 * Shows a splash screen, decides whether the local SQLite data is stale, and either refreshes it
 * from four feeds or opens HomeActivity after a short minimum display. A refresh is a fixed chain:
 * each call method either starts an AsyncTaskThreadUtilities task or directly calls its matching
 * process method. Each process method reads the shared static
 * AsyncTaskThreadUtilities.JSON_OBJECT, rewrites its tables through dbHelper, then calls the next
 * link: category groupings, then listings, then events, then coupons. The last link, or any empty
 * response before it, starts HomeActivity. showLandingPageUntil sets the earliest moment that
 * final start may happen.
 */
package com.telmevel.visitkc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.telmevel.frameworks.util.android.AndroidFileUtilities;
import com.telmevel.frameworks.util.android.AndroidNetworkUtilities;
import com.telmevel.frameworks.util.android.SQLiteDatabaseHelper;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.util.AsyncTaskThreadUtilities;
import com.telmevel.visitkc.util.Constants;
import com.telmevel.visitkc.util.DatabaseTableConstants;
import com.telmevel.visitkc.util.GigyaUtilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONCallbackInterface by overriding its four process methods, one per feed.
 */
public class FirstActivity extends Activity implements JSONCallbackInterface {
	
	
	/**
	 * Holds the "data" array of the response being written. Each process method sets it and clears
	 * it afterwards, and runMainAndSubCatsInsert reads it.
	 */
	protected static JSONArray JSON_DATA = null;
	
	/**
	 * Both flags become true only when a connection exists at creation, and every call method
	 * needs both to download anything.
	 */
	protected boolean haveNetworkConnection = false, loadData = false;
	
	/**
	 * Set to three seconds after creation, so the splash stays up at least that long when data is
	 * fresh.
	 */
	protected Date showLandingPageUntil;
	
	/**
	 * Holds the most recently started feed task; each call method overwrites it.
	 */
	protected AsyncTaskThreadUtilities jsonFeedThread;
	
	protected SQLiteDatabaseHelper dbHelper;
	
	/**
	 * Used only to parse the fixed fallback timestamp; Locale.US keeps parsing independent of the
	 * device locale.
	 */
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	/**
	 * Set when the marker file is missing or holds a different app version. It is passed to
	 * dbHelper and forces a feed reload.
	 */
	protected boolean freshInstall = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_page_first);
        
        // Connectivity is checked once here, so an offline launch skips every download.
        if(AndroidNetworkUtilities.haveNetworkConnection(this)) {
        	
        	haveNetworkConnection = true;
        	loadData = true;
        	
        }
        
        ImageView bg = (ImageView) findViewById(R.id.loading_bg);
        // Picks a random splash background, for example nextInt(4) yields 0 to 3 for a four-entry
        // array. recycle releases the TypedArray once the id is read.
        TypedArray bgImages = getResources().obtainTypedArray(R.array.bg_splash);
        int r = new Random().nextInt(bgImages.length());
        bg.setBackgroundResource(bgImages.getResourceId(r, -1));
        bgImages.recycle();
        
        GigyaUtilities.doInit(this);
        
        // Defaults to now, so if the try block below throws before assigning it, the data counts
        // as fresh and reload depends only on freshInstall.
        Date lastUpdated = new Date();
        
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date());
        cal2.add(Calendar.DATE, -1);
        // Any lastUpdated before this moment means the data is over a day old.
        Date oneDayAgo = cal2.getTime();
        
        String appVersion = "";        
        // The marker file holds the installed app version string, and its modification time
        // records the last reload.
        String installedAppVersion = AndroidFileUtilities.readFileData("last_updated.txt", getApplicationContext());
        
        try {
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the lookup fails, appVersion stays empty and is compared against the stored
			// version as is.
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        
        
        try {
			
	        // Three cases: no marker file (first run), a version mismatch (upgrade), or the same
	        // version, where the marker's timestamp is used.
	        if(!AndroidFileUtilities.dataFileExists("last_updated.txt", getApplicationContext())) {
	        	
	        	AndroidFileUtilities.writeFileData("last_updated.txt", appVersion, getApplicationContext());
	        	// Parses a fixed past timestamp as the last update; freshInstall alone already
	        	// forces the reload.
	        	lastUpdated = dateFormatter.parse("2016-01-20 06:00:00");
	        	freshInstall = true;
	        	
	        } else if(!appVersion.equals(installedAppVersion)) {
	        	
	        	// A new app version replaces the stored database
	        	File dbFile = getDatabasePath("kc_data");
	        	// The old database file is removed before dbHelper is constructed below.
	        	dbFile.delete();
	        	
	        	AndroidFileUtilities.writeFileData("last_updated.txt", appVersion, getApplicationContext());
	        	lastUpdated = dateFormatter.parse("2016-01-20 06:00:00");
	        	freshInstall = true;
	        	
	        } else {
	        	
	        	// The marker's modification time stands for the last successful reload start,
	        	// because touchDataFile refreshes it whenever a reload begins.
	        	long lastMod = AndroidFileUtilities.getDataFileLastModified("last_updated.txt", getApplicationContext());
				lastUpdated = new Date(lastMod);
				
	        }
	        
        } catch(Exception e) {
        	e.printStackTrace();
        }
			
		
        // Builds the helper on the "kc_data" database with the bundled raw resource and the
        // freshInstall flag.
        dbHelper = new SQLiteDatabaseHelper("kc_data", R.raw.kc_data, FirstActivity.this, SQLiteDatabaseHelper.getCurrentVersion(FirstActivity.this), freshInstall);
        
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.SECOND, 3);
        showLandingPageUntil = cal.getTime();
        
        
        // Reload the feeds on a fresh install or when the data is over a day old
        if(freshInstall || oneDayAgo.after(lastUpdated)) {
        	
        	// Touched before the chain starts, so the next day's staleness check counts from now
        	// even if a download later fails.
        	AndroidFileUtilities.touchDataFile("last_updated.txt", getApplicationContext());
        	
        	callCategoryGroupingsDataJSONFeedAPI();
        	
        } else {
        	
        	Date now = new Date();
            
			// Opens home at once if three seconds have already passed; otherwise it waits out the
			// remainder.
			if(now.after(showLandingPageUntil)) {
				
				startActivity(new Intent(FirstActivity.this, HomeActivity.class));
			
			} else {
				
		        // Remaining wait, e.g. 1200 ms elapsed leaves 1800 ms.
		        long secDiff = showLandingPageUntil.getTime() - now.getTime();
				
				Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						startActivity(new Intent(FirstActivity.this, HomeActivity.class));
						// The slide transition is applied only on this delayed path.
						overridePendingTransition(R.anim.slide_in, R.anim.no_change);
						
					}
					
				}, secDiff);
				
			}
        	
        }
        
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Facebook app-event activation is paired with deactivation in onPause to follow the
		// activity's foreground time.
		AppEventsLogger.activateApp(this);
		
	}
	
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		AppEventsLogger.deactivateApp(this);
		
	}
	
	
	protected void callCategoryGroupingsDataJSONFeedAPI() {
		
		// Without both flags it processes whatever AsyncTaskThreadUtilities.JSON_OBJECT currently
		// holds instead of downloading.
		if(loadData && haveNetworkConnection) {
			
			String feedURL = Constants.URL_FEED_CATEGORY_GROUPINGS_DATA;
			
			// The integer argument differs per feed (0 to 3 across the four call methods), along
			// with the loading message resource.
			jsonFeedThread = (AsyncTaskThreadUtilities) new AsyncTaskThreadUtilities(this, FirstActivity.this, 0, R.string.LOADING_MSG_CATEGORY_GROUPINGS).execute(feedURL);
			
		} else {
			
			try {
				
				processCategoryGroupingsResponse();
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	protected void callListingsDataJSONFeedAPI() {
		
		if(loadData && haveNetworkConnection) {
			
			String feedURL = Constants.URL_FEED_LISTINGS_DATA;
			
			jsonFeedThread = (AsyncTaskThreadUtilities) new AsyncTaskThreadUtilities(FirstActivity.this, FirstActivity.this, 1, R.string.LOADING_MSG_LISTINGS).execute(feedURL);
			
		} else {
			
			try {
				
				processListingsDataResponse();
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	protected void callEventsDataJSONFeedAPI() {
		
		if(loadData && haveNetworkConnection) {
			
			String feedURL = Constants.URL_FEED_EVENTS_DATA;
			
			jsonFeedThread = (AsyncTaskThreadUtilities) new AsyncTaskThreadUtilities(FirstActivity.this, FirstActivity.this, 2, R.string.LOADING_MSG_EVENTS).execute(feedURL);
			
		} else {
			
			try {
				
				processEventsDataResponse();
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	protected void callCouponsDataJSONFeedAPI() {
		
		if(loadData && haveNetworkConnection) {
			
			String feedURL = Constants.URL_FEED_COUPONS_DATA;
			
			jsonFeedThread = (AsyncTaskThreadUtilities) new AsyncTaskThreadUtilities(FirstActivity.this, FirstActivity.this, 3, R.string.LOADING_MSG_COUPONS).execute(feedURL);
			
		} else {
			
			try {
				
				processCouponsResponse();
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	@Override
	public void processCategoryGroupingsResponse() throws JSONException, IOException {
		
		// A null or empty response ends the chain and opens home immediately, without waiting for
		// showLandingPageUntil.
		if(AsyncTaskThreadUtilities.JSON_OBJECT != null && AsyncTaskThreadUtilities.JSON_OBJECT.length() != 0) {
			
			JSON_DATA = AsyncTaskThreadUtilities.JSON_OBJECT.getJSONArray("data");
			
			dbHelper.openForWriting();
			dbHelper.beginTransaction();
			
			String mainQuery = SQLiteDatabaseHelper.buildInsertStatement("v2_categorygroupings", DatabaseTableConstants.COLS_CATEGORY_GROUPINGS_TABLE);
			SQLiteStatement mainStatement = dbHelper.compileStatement(mainQuery);
			
			// All existing rows are deleted inside the transaction before the new rows are
			// inserted.
			dbHelper.delete("v2_categorygroupings", null, null);
			
			JSONObject jObj;
			
			for(int i=0;  i<JSON_DATA.length(); i++) {
				
				// Element i of "data" must be an object keyed by CATEGORY_GROUPINGS_ALL[i], so the
				// feed's order must match that constant. An extra element past the constant's
				// length throws.
				JSONArray jArr = JSON_DATA.getJSONObject(i).getJSONArray(DatabaseTableConstants.CATEGORY_GROUPINGS_ALL[i]);
				
				for(int x=0;  x<jArr.length(); x++) {
			    	
			    	jObj = jArr.getJSONObject(x);
			    	
			    	mainStatement.clearBindings();
			    	
			    	// Parameter 1 always gets the grouping name. Parameters 2..n take JSON keys
			    	// COLS[1..n-1], e.g. four columns bind 2, 3 and 4 from COLS[1], COLS[2] and
			    	// COLS[3], so COLS[0] is never read from JSON.
			    	mainStatement.bindString(1, DatabaseTableConstants.CATEGORY_GROUPINGS_ALL[i]);
			    	
			    	for(int y=2; y<=DatabaseTableConstants.COLS_CATEGORY_GROUPINGS_TABLE.length; y++) {
			    		
			    		mainStatement.bindString(y, jObj.getString(DatabaseTableConstants.COLS_CATEGORY_GROUPINGS_TABLE[y-1]));
			    		
			    	}
			    	mainStatement.execute();
			    	
			    }
				
			}
			
			//END TRANSACTIONS
			dbHelper.setTransactionSuccessful();
			dbHelper.endTransaction();
			dbHelper.vacuum();
			dbHelper.close();
			
			// Cleared so the parsed array is not held after its rows are written.
			JSON_DATA = null;
			
			// Continues the chain with the listings feed.
			callListingsDataJSONFeedAPI();
			
		} else {
			
			startActivity(new Intent(FirstActivity.this, HomeActivity.class));
			
		}
		
	}
	
	
	@Override
	public void processListingsDataResponse() throws JSONException, IOException {
		
		if(AsyncTaskThreadUtilities.JSON_OBJECT != null && AsyncTaskThreadUtilities.JSON_OBJECT.length() != 0) {
			
			JSON_DATA = AsyncTaskThreadUtilities.JSON_OBJECT.getJSONArray("data");
			
			// Listings fill v2_listings plus their category rows from each record's "subcats".
			runMainAndSubCatsInsert("v2_listings", DatabaseTableConstants.COLS_LISTING_TABLE, "v2_listingcategory", DatabaseTableConstants.COLS_LISTINGCATEGORY_TABLE);
		    
			JSON_DATA = null;
			
			callEventsDataJSONFeedAPI();
			
		} else {
			
			startActivity(new Intent(FirstActivity.this, HomeActivity.class));
			
		}
		
	}
	
	
	@Override
	public void processEventsDataResponse() throws JSONException, IOException {
		
		if(AsyncTaskThreadUtilities.JSON_OBJECT != null && AsyncTaskThreadUtilities.JSON_OBJECT.length() != 0) {
			
			JSON_DATA = AsyncTaskThreadUtilities.JSON_OBJECT.getJSONArray("data");
			
			runMainAndSubCatsInsert("v2_events", DatabaseTableConstants.COLS_EVENT_TABLE, "v2_eventcategory", DatabaseTableConstants.COLS_EVENTCATEGORY_TABLE);
		    
			JSON_DATA = null;
			
			callCouponsDataJSONFeedAPI();
			
		} else {
			
			startActivity(new Intent(FirstActivity.this, HomeActivity.class));
			
		}
		
	}
	
	
	@Override
	public void processCouponsResponse() throws JSONException, IOException {
		
		// Unlike the other three, an empty coupons response still reaches the timed home
		// navigation below.
		if(AsyncTaskThreadUtilities.JSON_OBJECT != null && AsyncTaskThreadUtilities.JSON_OBJECT.length() != 0) {
			
			JSON_DATA = AsyncTaskThreadUtilities.JSON_OBJECT.getJSONArray("data");
			
			runMainAndSubCatsInsert("v2_coupons", DatabaseTableConstants.COLS_COUPON_TABLE, "v2_couponcategory", DatabaseTableConstants.COLS_COUPONCATEGORY_TABLE);
		    
			JSON_DATA = null;
			
		}
        
        Date now = new Date();
		
		if(now.after(showLandingPageUntil)) {
			
			startActivity(new Intent(FirstActivity.this, HomeActivity.class));
		
		} else {
			
	        // Waits out whatever remains of the three-second minimum before opening home.
	        long secDiff = showLandingPageUntil.getTime() - now.getTime();
			
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					startActivity(new Intent(FirstActivity.this, HomeActivity.class));
					
				}
				
			}, secDiff);
			
		}
		
	}
	
	
	/**
	 * Replaces a main table and its category table in one transaction. Each "data" record becomes
	 * one main row, and each element of its "subcats" array becomes a category row. A missing key
	 * makes getString throw JSONException, which propagates out of this method.
	 */
	protected void runMainAndSubCatsInsert(String mainTable, String[] mainCols, String subcatTable, String[] subcatCols) throws JSONException {
		
		dbHelper.openForWriting();
		dbHelper.beginTransaction();
		
		
		String mainQuery = SQLiteDatabaseHelper.buildInsertStatement(mainTable, mainCols);
		String subcatsQuery = SQLiteDatabaseHelper.buildInsertStatement(subcatTable, subcatCols);
		
		SQLiteStatement mainStatement = dbHelper.compileStatement(mainQuery);
		SQLiteStatement subcatsStatement = dbHelper.compileStatement(subcatsQuery);
		
		SQLiteStatement eventRegionsStatement = null;
		
		dbHelper.delete(mainTable, null, null);
		dbHelper.delete(subcatTable, null, null);
		
		JSONObject jObj, jObjSC, jObjER;
		JSONArray jArr, jArrEvents;
		
		
		// Only the events feed also rewrites v2_eventregion, from each record's "region" array.
		if(mainTable.equals("v2_events")) {
			
			String eventRegionsQuery = SQLiteDatabaseHelper.buildInsertStatement("v2_eventregion", DatabaseTableConstants.COLS_EVENTREGION_TABLE);
			eventRegionsStatement = dbHelper.compileStatement(eventRegionsQuery);
			dbHelper.delete("v2_eventregion", null, null);
			
		}
		
		
        for(int i=0;  i<JSON_DATA.length(); i++) {
        	
        	jObj = JSON_DATA.getJSONObject(i);
        	
        	mainStatement.clearBindings();
        	
        	// Bind parameters are 1-based, so parameter x takes the value under key mainCols[x-1],
        	// and column order must match buildInsertStatement's.
        	for(int x=1; x<=mainCols.length; x++) {
        		
        		mainStatement.bindString(x, jObj.getString(mainCols[x-1]));
        		
        	}
        	mainStatement.execute();
        	
        	
        	// Every record must carry a "subcats" array, even an empty one, or getJSONArray
        	// throws.
        	jArr = jObj.getJSONArray("subcats");
        	
        	for(int c=0;  c<jArr.length(); c++) {
        		
        		jObjSC = jArr.getJSONObject(c);
        		
        		subcatsStatement.clearBindings();
        		
        		for(int x=1; x<=subcatCols.length; x++) {
            		
        			subcatsStatement.bindString(x, jObjSC.getString(subcatCols[x-1]));
            		
            	}
        		subcatsStatement.execute();
        		
        	}
        	
        	
        	if(mainTable.equals("v2_events")) {
        		
	        	// Each event's "region" elements are bound column by column in
	        	// COLS_EVENTREGION_TABLE order.
	        	jArrEvents = jObj.getJSONArray("region");
	        	
	        	for(int c=0;  c<jArrEvents.length(); c++) {
	        		
	        		jObjER = jArrEvents.getJSONObject(c);
	        		
	        		eventRegionsStatement.clearBindings();
	        		
	        		for(int x=1; x<=DatabaseTableConstants.COLS_EVENTREGION_TABLE.length; x++) {
	            		
	        			eventRegionsStatement.bindString(x, jObjER.getString(DatabaseTableConstants.COLS_EVENTREGION_TABLE[x-1]));
	            		
	            	}
	        		eventRegionsStatement.execute();
	        		
	        	}
	        	
        	}
			
        }
		
		//END TRANSACTIONS
		dbHelper.setTransactionSuccessful();
		dbHelper.endTransaction();
		// Vacuum runs after the transaction ends, followed by close; each process method reopens
		// the helper with openForWriting.
		dbHelper.vacuum();
		dbHelper.close();
		
	}
	
}
