/*
 * Shows the detail screen for one item read from the local database, chosen by the intent's id and
 * a type code: 1 reads v2_listings, 2 reads v2_events, and 3 reads a coupon joined to its listing.
 * onCreate reads the extras and wires the header buttons. Only if a row is found does it register
 * the Gigya login listener and fill the title, directions, call and description sections. The
 * favorite star follows a set of ids fetched from Gigya in the background; tapping it either
 * starts a login, with the toggle retried when favorites next arrive, or sends an add/remove
 * request whose success flips the local state. Taps on the filled sections open the website, a map
 * screen, the dialer, or a Facebook or Twitter share page.
 */
package com.telmevel.visitkc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.telmevel.frameworks.util.android.AndroidFileUtilities;
import com.telmevel.frameworks.util.android.AndroidImageDownloader;
import com.telmevel.frameworks.util.android.AndroidNetworkUtilities;
import com.telmevel.frameworks.util.date.DateUtilities;
import com.telmevel.frameworks.util.string.StringUtilities;
import com.telmevel.visitkc.R;
import com.telmevel.visitkc.slidingmenu.SlidingMenuBuilderVisitKC;
import com.telmevel.visitkc.util.Constants;
import com.telmevel.visitkc.util.GigyaUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingDetailActivity extends AbstractActivity {

    /**
     * Set once in onCreate; while false, initGigya registers nothing and populateView skips the
     * hero image download.
     */
    protected boolean haveNetworkConnection = false;

    /**
     * The single row kept by loadListingData, keyed by column name; every section of populateView
     * reads from it.
     */
    protected HashMap<String, String> listingDetail;
    /**
     * Gigya user id, taken from the login callback or from the cached gigya.txt file; null or
     * empty means no user is logged in.
     */
    protected String gigyaId;
    /**
     * Ids the server reports as favorites; each favorites load only adds to it, and a successful
     * send adds or removes the current listingId.
     */
    Set<String> favoriteIDs = new HashSet<String>();
    /**
     * Compared against favoriteIDs; stays "-1" for coupons (type 3), because populateView only
     * replaces it for types 1 and 2.
     */
    protected String listingId = "-1";

    protected ImageView ivFavorites;
    protected LinearLayout bBack;
    protected LinearLayout bShare;
    protected LinearLayout shareFloater;

    /**
     * From extra "ki", empty when absent; bound into the database query and sent as [ID] in
     * favorite requests.
     */
    protected String itemId;
    /**
     * String resource id for the screen title, defaulting to the things-to-do title; passed on
     * unchanged to the map screen.
     */
    protected int title;
    /**
     * 1 listing, 2 event, 3 coupon; the -1 default matches no query branch, so loadListingData
     * returns false and the sections stay unfilled.
     */
    protected int listingType;
    /**
     * Copied from the filled views and row so onClick can build intents without reading
     * listingDetail again.
     */
    protected String listingTitle;
    protected String listingKCURL;
    protected String listingMeta;
    /**
     * Remain 0.0 unless the row has both a latitude and a longitude.
     */
    protected double listingLatitude;
    protected double listingLongitude;
    protected String listingWebsite;
    protected String listingPhone;
    /**
     * Set true by a favorites load that contains listingId, and flipped only by a successful add
     * or remove response.
     */
    protected boolean isFavorite = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemId = getIntent().getStringExtra("ki") == null ? "" : getIntent().getStringExtra("ki");
        title = getIntent().getIntExtra("kt", R.string.TITLE_THINGS_TO_DO);
        listingType = getIntent().getIntExtra("kl", -1);

        // Views are looked up only after prepActivity, which is given the detail layout and the
        // title resource.
        prepActivity(R.layout.activity_page_detail, title, true);

        if (AndroidNetworkUtilities.haveNetworkConnection(this)) {
            haveNetworkConnection = true;
        }

        bBack = (LinearLayout) findViewById(R.id.back);
        bShare = (LinearLayout) findViewById(R.id.share);
        shareFloater = (LinearLayout) findViewById(R.id.share_floater);

        ivFavorites = (ImageView) findViewById(R.id.title_img);
        ivFavorites.setOnClickListener(this);
        ivFavorites.setVisibility(View.INVISIBLE); // This is Hidden and only made visible for Events and Listings.

        bBack.setOnClickListener(this);
        bShare.setOnClickListener(this);

        //Get the listing data
        if (loadListingData()) {
            // initGigya runs before populateView so that a cached gigyaId is already set when
            // populateView calls loadGigyaFavorites.
            initGigya();
            populateView();
        }
    }

    /**
     * Runs one parameterized query chosen by listingType, binding itemId to its single
     * placeholder, and keeps only the first row. Returns true only when a row exists, and the
     * helper is closed only in that case. For coupons the join pulls latitude, longitude and
     * photofile from the parent listing, so a coupon can show the listing's photo and map.
     */
    protected boolean loadListingData() {

        boolean jobDone = false;

        ArrayList<HashMap<String, String>> listing = new ArrayList<HashMap<String, String>>();

        if (listingType == 1) {
            String[] selectionArgs = new String[]{itemId};

            String listingQuery = "SELECT * FROM v2_listings WHERE listingid = ?";

            listing = DATABASE_HELPER.runQuery(listingQuery, selectionArgs, true, false);
        } else if (listingType == 2) {
            String[] selectionArgs = new String[]{itemId};

            String listingQuery = "SELECT * FROM v2_events WHERE eventid = ?";

            listing = DATABASE_HELPER.runQuery(listingQuery, selectionArgs, true, false);
        } else if (listingType == 3) {
            String[] selectionArgs = new String[]{itemId};

            String listingQuery = "SELECT v2_coupons.*, v2_listings.latitude, v2_listings.longitude, v2_listings.photofile " +
                    " FROM v2_coupons, v2_listings WHERE v2_coupons.listingid = v2_listings.listingid" +
                    " AND couponid = ?";

            listing = DATABASE_HELPER.runQuery(listingQuery, selectionArgs, true, false);
        }

        // An unknown type leaves the empty list, so size is 0 and the method returns false.
        if (listing.size() != 0) {
            listingDetail = listing.get(0);

            DATABASE_HELPER.close();

            jobDone = true;
        }

        return jobDone;
    }

    /**
     * Only with a network connection: registers a listener whose onLogin stores the profile,
     * caches the UID in gigya.txt and loads favorites. That callback is how a login started from
     * toggleFavorite comes back to finish the toggle. The other three callbacks do nothing.
     */
    protected void initGigya() {

        if (haveNetworkConnection) {

            GSAPI.getInstance().setSocializeEventListener(new GSSocializeEventListener() {

                @Override
                public void onLogin(String provider, GSObject gsobject, Object data) {
                    GigyaUtilities.setProfile(gsobject);

                    if (GigyaUtilities.getUID() != null) {
                        gigyaId = GigyaUtilities.getUID();

                        AndroidFileUtilities.writeFileData("gigya.txt", gigyaId, getApplicationContext());

                        loadGigyaFavorites();
                    }

                }

                @Override
                public void onConnectionRemoved(String arg0, Object arg1) {
                }

                @Override
                public void onConnectionAdded(String arg0, GSObject arg1, Object arg2) {
                }

                @Override
                public void onLogout(Object arg0) {
                }
            });

            // An id cached by an earlier login lets favorites load without logging in again.
            if (AndroidFileUtilities.dataFileExists("gigya.txt", getApplicationContext())) {
                gigyaId = AndroidFileUtilities.readFileData("gigya.txt", getApplicationContext());
            }

        }
    }

    /**
     * Fills each section from listingDetail by type and attaches click listeners only where the
     * data needed by onClick exists, so a section without data stays inert.
     */
    protected void populateView() {

        ImageView ivHero = (ImageView) findViewById(R.id.hero_img);

        ImageView ivFavorites = (ImageView) findViewById(R.id.title_img);
        TextView tvTitleLabel = (TextView) findViewById(R.id.title_label);
        TextView tvTitleWebsite = (TextView) findViewById(R.id.title_website);
        TextView tvTitleMeta = (TextView) findViewById(R.id.title_meta);

        ImageView ivDirections = (ImageView) findViewById(R.id.directions_img);
        TextView tvDirectionsLabel = (TextView) findViewById(R.id.directions_label);
        TextView tvDirectionsMeta = (TextView) findViewById(R.id.directions_meta);

        ImageView ivCall = (ImageView) findViewById(R.id.call_img);
        TextView tvCallLabel = (TextView) findViewById(R.id.call_label);
        TextView tvCallMeta = (TextView) findViewById(R.id.call_meta);

        TextView tvDescriptionMeta = (TextView) findViewById(R.id.description_meta);
        WebView wbDescriptionMeta = (WebView) findViewById(R.id.description_meta_webview);

        Button bSocialFacebook = (Button) findViewById(R.id.btn_social_facebook);
        Button bSocialTwitter = (Button) findViewById(R.id.btn_social_twitter);


        // Hero Image
        if (haveNetworkConnection) {

            String heroImageUrl;

            // Events store their image under imagefile; listings and coupons, whose photo comes
            // from the joined listing, use photofile.
            if (listingType == 2) {
                heroImageUrl = listingDetail.get("imagefile");
            } else {
                heroImageUrl = listingDetail.get("photofile");
            }

            // The download runs asynchronously into ivHero with the placeholder drawable; empty or
            // invalid URLs leave the view unchanged.
            if (!TextUtils.isEmpty(heroImageUrl)) {
                if (AndroidNetworkUtilities.isValidURL(heroImageUrl)) {
                    AndroidImageDownloader imageDownloader = new AndroidImageDownloader(ivHero, R.drawable.ic_photo_placeholder);
                    imageDownloader.execute(heroImageUrl);
                }
            }
        }

        // Title Section
        if (listingType != 3) {

            // listingId is set before loadGigyaFavorites because processGigyaFavoritesResponse
            // compares the returned ids against it; coupons never show the star.
            if (listingType == 1) {
                listingId = listingDetail.get("listingid");
            } else {
                listingId = listingDetail.get("eventid");
            }

            loadGigyaFavorites();
            this.ivFavorites.setVisibility(View.VISIBLE);
        }

        if (listingType == 1) {
            tvTitleLabel.setText(listingDetail.get("company"));
            tvTitleMeta.setText(listingDetail.get("region"));
        } else if (listingType == 2) {

            tvTitleLabel.setText(listingDetail.get("title"));

            // Event meta is an optional recurrence prefix, then a single date or a date range,
            // then an optional line of times. For example, recurrence "Weekly", equal start and
            // end dates in the current year and times "7pm" give "Weekly " plus the start date in
            // pattern "MMM d", a newline, then "7pm".
            String meta = listingDetail.get("recurrence");
            String times = listingDetail.get("times");

            Date date = DateUtilities.formatDateFromString(listingDetail.get("startdate"), "yyyy-MM-dd");

            String shortFormatDateString = "EEEE, MMMM d";
            String longFormatDateString = "EEEE, MMMM d, yyyy";

            String startDate = listingDetail.get("startdate");
            String endDate = listingDetail.get("enddate");

            // Events starting after HomeActivity.END_OF_YEAR use the patterns that include the
            // year.
            boolean eventIsNextYear = date.after(HomeActivity.END_OF_YEAR);

            // A recurrence switches both patterns to abbreviated month names and adds a trailing
            // space to separate it from the dates.
            if (!TextUtils.isEmpty(meta)) {
                shortFormatDateString = "MMM d";
                longFormatDateString = "MMM d, yyyy";

                meta = meta + " ";
            } else {
                meta = "";
            }

            String datePart = "";
            // No end date, or one equal to the start, is shown as one day. For a range the start
            // always uses the short pattern, and only the end date can carry the year.
            if (TextUtils.isEmpty(endDate) || startDate.equals(endDate)) {

                String formatDateString = eventIsNextYear ? longFormatDateString : shortFormatDateString;

                datePart = datePart + DateUtilities.formatSQLDateString(startDate, formatDateString);
            } else {

                String endFormatDateString = eventIsNextYear ? longFormatDateString : shortFormatDateString;

                datePart = datePart + DateUtilities.formatSQLDateString(startDate, shortFormatDateString) + " - ";
                datePart = datePart + DateUtilities.formatSQLDateString(endDate, endFormatDateString);
            }

            meta = meta + datePart;

            if (!TextUtils.isEmpty(times)) {
                meta = meta + "\n" + times;
            }

            tvTitleMeta.setText(meta);

        } else if (listingType == 3) {
            tvTitleLabel.setText(listingDetail.get("company"));
            tvTitleMeta.setText(listingDetail.get("offertitle"));
        }
        // Read back from the label after the type-specific text is set, so the map screen gets
        // exactly the shown title.
        listingTitle = (String) tvTitleLabel.getText();

        listingKCURL = listingDetail.get("url_visitkc");

        // Share buttons get listeners only when a visitkc URL exists, so both share branches in
        // onClick always have a link to insert.
        if (!TextUtils.isEmpty(listingKCURL)) {

            bSocialFacebook.setOnClickListener(this);
            bSocialTwitter.setOnClickListener(this);
        }

        // The website column is preferred, with weburl as the fallback.
        listingWebsite = listingDetail.get("website");
        if (TextUtils.isEmpty(listingWebsite)) {
            listingWebsite = listingDetail.get("weburl");
        }

        // The title area becomes clickable only with a non-empty website, so onClick never parses
        // an empty URL.
        if (!TextUtils.isEmpty(listingWebsite)) {
            tvTitleWebsite.setVisibility(View.VISIBLE);
            tvTitleLabel.setOnClickListener(this);
            tvTitleWebsite.setOnClickListener(this);
            tvTitleMeta.setOnClickListener(this);
        }

        ivFavorites.setOnClickListener(this);


        // Directions Section
        if (listingType == 1 || listingType == 3) {
            // Listings and coupons build an address from the address columns, using the key and
            // separator lists in Constants; events use their free-text location.
            String address = StringUtilities.buildAddressFromHashMap(Constants.JSON_KEYS_ADDRESS, Constants.JSON_KEYS_ADDRESS_SEPARATORS, listingDetail);
            tvDirectionsMeta.setText(address);
        } else if (listingType == 2) {
            tvDirectionsMeta.setText(listingDetail.get("location"));
        }
        listingMeta = (String) tvDirectionsMeta.getText();

        String lat = listingDetail.get("latitude");
        String lon = listingDetail.get("longitude");

        // Directions are clickable only when both coordinates are present; text that is not
        // numeric would make Double.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            ivDirections.setOnClickListener(this);
            tvDirectionsLabel.setOnClickListener(this);
            tvDirectionsMeta.setOnClickListener(this);

            listingLatitude = Double.valueOf(lat);
            listingLongitude = Double.valueOf(lon);
        }


        // Call Section
        listingPhone = listingDetail.get("tollfree");
        if (TextUtils.isEmpty(listingPhone)) {
            listingPhone = listingDetail.get("phone");
        }

        if (!TextUtils.isEmpty(listingPhone)) {
            tvCallMeta.setText(listingPhone);
            tvDirectionsMeta.setOnClickListener(this);
            tvCallLabel.setOnClickListener(this);
            tvCallMeta.setOnClickListener(this);
            ivCall.setOnClickListener(this);
        }


        // Description Section
        if (listingType == 1) {
            tvDescriptionMeta = (TextView) findViewById(R.id.description_meta);
            tvDescriptionMeta.setText(listingDetail.get("description"));

            tvDescriptionMeta.setVisibility(View.VISIBLE);
            wbDescriptionMeta.setVisibility(View.GONE);
        } else if (listingType == 2) {
            wbDescriptionMeta = (WebView) findViewById(R.id.description_meta_webview);
            wbDescriptionMeta.loadDataWithBaseURL(null, "<html><body>".concat(listingDetail.get("description")).concat("</body></html>"), "text/html", "utf-8", null);

            tvDescriptionMeta.setVisibility(View.GONE);
            wbDescriptionMeta.setVisibility(View.VISIBLE);

        } else if (listingType == 3) {
            tvDescriptionMeta = (TextView) findViewById(R.id.description_meta);
            tvDescriptionMeta.setText(listingDetail.get("offertext"));

            tvDescriptionMeta.setVisibility(View.VISIBLE);
            wbDescriptionMeta.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the share floater between GONE and VISIBLE; an INVISIBLE floater counts as shown
     * and becomes GONE.
     */
    protected void toggleShare() {

        int viz = View.GONE;
        if (shareFloater.getVisibility() == View.GONE) {
            viz = View.VISIBLE;
        }

        shareFloater.setVisibility(viz);
    }

    /**
     * Set when the star is tapped with no user; processGigyaFavoritesResponse then retries the
     * toggle once favorites load after login, and clears it.
     */
    protected boolean makeFavoriteAfterLogin = false;
    /**
     * Without a user id, starts a login and leaves the request pending. Otherwise picks the remove
     * or add URL template from isFavorite, fills [UID] and [ID] with URL-encoded gigyaId and
     * itemId, and sends it in the background. An encoding failure is only logged, and nothing is
     * sent.
     */
    protected void toggleFavorite() {

        if (TextUtils.isEmpty(gigyaId)) {
            makeFavoriteAfterLogin = true;

            GigyaUtilities.doLogin();

        } else {

            String afterLoginfavURL;

            if (isFavorite) {
                afterLoginfavURL = Constants.URL_GIGYA_FAVORITES_REMOVE;
            } else {
                afterLoginfavURL = Constants.URL_GIGYA_FAVORITES_ADD;
            }

            String favoriteRequestURL;

            try {
                favoriteRequestURL = afterLoginfavURL
                        .replace("[UID]", URLEncoder.encode(gigyaId, "UTF-8"))
                        .replace("[ID]", URLEncoder.encode(itemId, "UTF-8"));

                new GigyaFavoriteSend().execute(favoriteRequestURL);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    // Interface to the AsyncTask for Gigya
    private class GigyaFavoriteSend extends AsyncTask<String, Void, JSONObject> {
        protected JSONObject doInBackground(String... url) {
            return GigyaUtilities.talkToGigya(url[0]);
        }

        protected void onPostExecute(JSONObject result) {
            processFavoriteSendResult(result);
        }
    }

    /**
     * State changes only when "success" is the string "true"; any other value, or a missing key,
     * shows the error toast and leaves isFavorite, the icon and the set unchanged.
     */
    protected void processFavoriteSendResult(JSONObject result) {

        try {
            if (result.getString("success").equals("true")) {
                isFavorite = isFavorite ? false : true;

                setFavoriteIcon(isFavorite);

                if (!isFavorite) {
                    favoriteIDs.remove(listingId);
                } else {
                    favoriteIDs.add(listingId);
                }

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.MSG_FAVORITE_ERROR), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.MSG_FAVORITE_ERROR), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing while gigyaId is null; otherwise fetches the user's favorites with the
     * URL-encoded id filled into [UID].
     */
    protected void loadGigyaFavorites() {

        if (gigyaId != null) {
            String favoriteRequestURL = Constants.URL_GIGYA_FAVORITES_DATA;

            try {
                favoriteRequestURL = favoriteRequestURL.replace("[UID]", URLEncoder.encode(gigyaId, "UTF-8"));

                new GigyaFavoritesLoad().execute(favoriteRequestURL);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    // Interface to the AsyncTask for Gigya
    private class GigyaFavoritesLoad extends AsyncTask<String, Void, JSONObject> {
        protected JSONObject doInBackground(String... url) {
            return GigyaUtilities.talkToGigya(url[0]);
        }

        protected void onPostExecute(JSONObject result) {
            processGigyaFavoritesResponse(result);
        }
    }

    /**
     * Merges every id from the "favorites" array into the set and turns the star on if listingId
     * is among them; it never turns the star off. The pending toggle runs only after the merge, so
     * toggleFavorite sees the server's state. For example, if "42" is both listingId and in the
     * list, isFavorite becomes true and the pending toggle sends a remove request.
     */
    public void processGigyaFavoritesResponse(JSONObject result) {

        try {
            JSONArray data = result.getJSONArray("favorites");

            for (int i = 0; i < data.length(); i++) {
                String id = data.getString(i);

                favoriteIDs.add(id);
            }

            if (getIsFavorite(listingId)) {
                isFavorite = true;
                setFavoriteIcon(true);
            }

            if (makeFavoriteAfterLogin) {
                toggleFavorite();
                makeFavoriteAfterLogin = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan for an id equal to favId; the answer matches favoriteIDs.contains(favId).
     */
    protected boolean getIsFavorite(String favId) {

        boolean isFav = false;

        Iterator<String> it = favoriteIDs.iterator();
        while (it.hasNext()) {
            String id = it.next();

            if (id.equals(favId)) {
                isFav = true;
                break;
            }
        }

        return isFav;
    }

    /**
     * Updates only the icon; callers keep isFavorite in step themselves.
     */
    protected void setFavoriteIcon(boolean isFavorite) {

        int favImg = isFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;

        ivFavorites.setImageResource(favImg);
    }

    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderVisitKC.class;
    }

    /**
     * Reports a cancelled result and plays the slide-out animation on the way out.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(RESULT_CANCELED);
        finish();

        overridePendingTransition(R.anim.no_change, R.anim.slide_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    // All click events come here. Anything not handled by this Activity is passed on to AbstractActivity.
    @Override
    public void onClick(View v) {
        Intent i;

        switch (v.getId()) {

            case R.id.back:
                onBackPressed();

                break;
            case R.id.share:
                toggleShare();

                break;
            case R.id.title_img:
                toggleFavorite();

                break;
            case R.id.title_label:
            case R.id.title_website:
            case R.id.title_meta:

                // Reachable only when listingWebsite is non-empty, because only then are these
                // views given listeners.
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(listingWebsite));
                startActivity(i);

                break;
            case R.id.directions_img:
            case R.id.directions_label:
            case R.id.directions_meta:

                // The map screen receives the title resource, the shown name, the address or
                // location text and the coordinates, which are always parsed first because these
                // listeners need both.
                i = new Intent(this, ListingMapActivity.class);

                i.putExtra("kt", title);
                i.putExtra("kit", listingTitle);
                i.putExtra("km", listingMeta);

                i.putExtra("klat", listingLatitude);
                i.putExtra("klon", listingLongitude);

                startActivity(i);
                overridePendingTransition(R.anim.slide_in, R.anim.no_change);

                break;
            case R.id.call_img:
            case R.id.call_label:
            case R.id.call_meta:

                // The number goes through StringUtilities.convertAlphaPhoneNumber before the tel:
                // scheme is added; ACTION_CALL places the call directly instead of opening the
                // dialer.
                String phone = "tel:" + StringUtilities.convertAlphaPhoneNumber(listingPhone);

                i = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
                startActivity(i);

                break;
            case R.id.btn_social_facebook:

                // The caption and the link, in both the link and redirect_uri parameters, are
                // URI-encoded.
                String text = Uri.encode(getResources().getString(R.string.TXT_SOCIAL_LINK_FB) + " " + listingKCURL);
                String fbURL = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&link=[LINK_URL]&redirect_uri=[LINK_URL]&caption=";

                fbURL += text;

                // String.replace swaps every occurrence, so both the link and redirect_uri
                // parameters get the same encoded URL; the caption was encoded before it was
                // appended.
                fbURL = fbURL.replace("[LINK_URL]", Uri.encode(listingKCURL));

                i = new Intent(Intent.ACTION_VIEW, Uri.parse(fbURL));
                startActivity(i);

                break;
            case R.id.btn_social_twitter:

                // The [URL] placeholder in the resource text is replaced with the raw link before
                // the whole tweet is encoded, so the link is encoded exactly once.
                String tweet = Uri.encode(getResources().getString(R.string.TXT_SOCIAL_LINK_TW).replace("[URL]", listingKCURL));
                String twURL = "https://twitter.com/intent/tweet?text=";

                twURL += tweet;

                i = new Intent(Intent.ACTION_VIEW, Uri.parse(twURL));
                startActivity(i);

                break;

            default:

                super.onClick(v);

                break;
        }

    }
}
