/*
 * Shows live sports matches in an expandable list, each match opening onto its channels, with a
 * right-hand drawer for filtering by match type, plus banner and interstitial ads and an analytics
 * screen view. onCreate records the screen hit, prepares the ad settings and then calls initViews.
 * initViews wires the toolbar, drawer and buttons and starts three loads: match types fill the
 * drawer menu, all live matches fill the list, and ads load. Picking a drawer item reloads the
 * list through loadLiveMatches or loadMatchesByType, using the matchTypes list filled by
 * loadMatchTypes to turn a menu title into a category id. Both match loaders parse the same JSON
 * shape and replace the adapter on success.
 */
package com.live.taptv.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.BannerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.live.taptv.R;
import com.live.taptv.TVTAP;
import com.live.taptv.adapter.MatchListAdapter;
import com.live.taptv.model.Category;
import com.live.taptv.model.Channels;
import com.live.taptv.model.Match;
import com.live.taptv.utils.AdSettings;
import com.live.taptv.utils.AppUtils;
import com.live.taptv.utils.webservice.NetworkManager;
import com.live.taptv.utils.webservice.ResultCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMatchActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the AdView that loadAds creates in code; it is made visible only when the Google
     * banner path is taken.
     */
    private LinearLayout adContainer;
    /**
     * Ad configuration created in onCreate; loadAds and showInterstitial read the provider and
     * unit ids from it, so it must exist before initViews runs.
     */
    private AdSettings settings;

    /**
     * Replaced by a new instance on each successful match load; the group-expand listener reads
     * it, so it is null until the first load succeeds.
     */
    private MatchListAdapter adapter;
    /**
     * Shown while a match request is pending and hidden as soon as its callback runs, whatever the
     * outcome.
     */
    private ContentLoadingProgressBar loader;
    private ExpandableListView matchList;
    private Toolbar toolbar;
    /**
     * Set in initToolbar; the category button and onNavigationItemSelected both work on the drawer
     * at right gravity.
     */
    private DrawerLayout drawerLayout;
    private ImageView categoryButton;
    private ImageView backButton;
    private TextView titleText;
    private BannerView bannerView;

    /**
     * Categories from the last successful match-type response, in server order; null until that
     * response is parsed, and used by onNavigationItemSelected to map a menu title to its pk id.
     */
    private ArrayList<Category> matchTypes;
    /**
     * Drawer menu that loadMatchTypes appends to; each item's title is a category name, which is
     * later matched back against matchTypes.
     */
    private Menu navMenu;
    private DisplayImageOptions imageOptions;
    private PowerManager powerManager;

    /**
     * Order matters here: setContentView must come before initViews because it looks views up by
     * id, and settings must be created before initViews because initViews calls loadAds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.getString("s_themeSettings", "");
        // Sends one screen-view hit each time this activity is created, using the tracker held by
        // the application object.
        TVTAP application = (TVTAP) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("ScheduleActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_livematches);

        settings = new AdSettings(this);
        // AdinCube interstitials are initialised once per creation so that showInterstitial can
        // show one later when the provider is adincube.
        if (settings.getInterstitialProvider().equals("adincube")) {
            AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
            AdinCube.Interstitial.init(this);
        }

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        initViews();
    }

    /**
     * Looks up views, wires the category and back buttons, then starts loading matches and ads.
     * titleText must be found before initToolbar, which sets its text, and the category click
     * handler depends on drawerLayout, which initToolbar assigns.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.txt_title);
        initToolbar();
        matchList = (ExpandableListView) findViewById(R.id.live_match_list);
        loader = (ContentLoadingProgressBar) findViewById(R.id.loader);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        bannerView = (BannerView) findViewById(R.id.bannerView);
        categoryButton = (ImageView) findViewById(R.id.btn_cat);
        backButton = (ImageView) findViewById(R.id.btn_back);

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer anchored on the right; the same gravity is used to close it
                // after a selection.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first list shown is the unfiltered one, which matches the All Matches title set in
        // initToolbar.
        loadLiveMatches();
        loadAds();

        // Keep only one group expanded at a time
        matchList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Index of the group expanded last, with -1 meaning none yet. It lives inside the
            // listener, so it is not reset when a later load sets a new adapter.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 2 open, expanding group 5 collapses 2 and records 5;
                // expanding the recorded group again collapses nothing.
                if (groupPosition != lastExpandedPosition) {
                    matchList.collapseGroup(lastExpandedPosition);
                }

                lastExpandedPosition = groupPosition;

                adapter.getGroup(groupPosition);
            }
        });
    }

    /**
     * Hides the action bar's own title and home button because the layout supplies its own title
     * text and back button. It also wires the drawer, builds image options and starts the
     * match-type request that fills the drawer.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleText.setText("All Matches");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        // Kept in a field so the match-type callback can add items when the response comes back.
        navMenu = navigationView.getMenu();

        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory compared with
        // ARGB_8888; the same placeholder is shown while loading and on failure.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        loadMatchTypes();
    }

    private void loadMatchTypes() {
        // The dialog covers the screen until the callback runs, and it is dismissed there first on
        // success and failure alike.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "Please wait...");
        Map<String, String> postParams = new HashMap<String, String>();
        // The username is sent as -1, both in the body and as the last argument to
        // buildRequestUrl.
        postParams.put("username", "-1");
        NetworkManager.getInstance(LiveMatchActivity.this).postRequest("get_all_match_types",
                AppUtils.buildRequestUrl(LiveMatchActivity.this, "http://api.example/app/index_new.php?case=get_all_match_types", "-1"), postParams,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject response) {
                        dialog.dismiss();
                        // isSuccess may be null; only an explicit true is parsed. Any other result
                        // adds nothing to the drawer and shows no message.
                        if (isSuccess != null && isSuccess) {
                            try {
                                // Expected body: success as an integer above zero, and
                                // msg.match_types as an array of objects with pk_id, name and img.
                                // A missing key throws JSONException, which stops the loop and
                                // leaves matchTypes and the menu holding only the entries read so
                                // far.
                                if (response.getInt("success") > 0) {
                                    Category mT;
                                    matchTypes = new ArrayList<>();
                                    JSONObject msg = response.getJSONObject("msg");
                                    JSONArray catArray = msg.getJSONArray("match_types");
                                    for (int i = 0; i < catArray.length(); i++) {
                                        JSONObject catObj = catArray.getJSONObject(i);
                                        // Every category goes into matchTypes, but only the names
                                        // checked below get a menu item, so a category with any
                                        // other name cannot be chosen from the drawer.
                                        mT = new Category(catObj.getString("pk_id"), catObj.getString("name"), catObj.getString("img"));
                                        matchTypes.add(mT);
                                        // Names are compared exactly and case-sensitively to pick
                                        // a bundled icon; for example, a category named football
                                        // in lower case gets no menu item.
                                        if (mT.getName().equals("All Matches")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.allsports);
                                        } else if (mT.getName().equals("Boxing")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.boxing);
                                        } else if (mT.getName().equals("Cricket")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.cricket);
                                        } else if (mT.getName().equals("Darts")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.darts);
                                        } else if (mT.getName().equals("Football")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.football);
                                        } else if (mT.getName().equals("Golf")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.golf);
                                        } else if (mT.getName().equals("MotoGP")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.motogp);
                                        } else if (mT.getName().equals("NBA")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.nba);
                                        } else if (mT.getName().equals("NFL")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.nfl);
                                        } else if (mT.getName().equals("NHL")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.nhl);
                                        } else if (mT.getName().equals("Rugby")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.rugby);
                                        } else if (mT.getName().equals("Tennis")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.tennis);
                                        } else if (mT.getName().equals("WWE")) {
                                            navMenu.add(mT.getName()).setIcon(R.drawable.wwe);
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * The home id finishes the activity; every item, home included, is still passed to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Picks one banner source: AdinCube when the main-screen setting is adincube, otherwise a
     * Google smart banner when a banner unit id is set, and no banner when that id is empty.
     * Whether to show an interstitial is decided separately afterwards.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (settings.getMainScreenAdSelectedAd().equals("adincube")) {
            AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
            AdinCube.Banner.load(bannerView);
        } else if (settings.getBannerAd().length() > 0 && !settings.getBannerAd().equals("")) {
            // The AdView is built in code because its unit id comes from settings at runtime; unit
            // id and size must both be set before loadAd is called.
            final AdView adView = new AdView(this);
            adView.setAdUnitId(settings.getBannerAd());
            adView.setAdSize(AdSize.SMART_BANNER);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.addView(adView);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }
        // An interstitial is shown on every call when it is enabled and an interstitial unit id is
        // set, whichever banner path ran.
        if (settings.isInterstitialEnabled() && settings.getInterAd().length() > 0 && !settings.getInterAd().equals("")) showInterstitial();
    }

    /**
     * Requests all live matches and rebuilds the list. The loader is shown and the list hidden
     * only when the loader was gone, so a second call while a request is pending leaves the views
     * as they are.
     */
    public void loadLiveMatches() {
        if (loader.getVisibility() == View.GONE) {
            loader.setVisibility(View.VISIBLE);
            matchList.setVisibility(View.GONE);
        }
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("username", "-1");
        NetworkManager.getInstance(LiveMatchActivity.this).postRequest("get_live_matches",
                AppUtils.buildRequestUrl(LiveMatchActivity.this, "http://api.example/app/index_new.php?case=get_live_matches", "-1"), postParams,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject response) {
                        // Hidden before any branch so the spinner never stays up after a response;
                        // the list becomes visible again only after a successful parse, so on any
                        // error only the message is shown.
                        loader.setVisibility(View.GONE);
                        // Three outcomes: null means no connection, false means a failed request,
                        // and true means a response to parse.
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    // Expected body: success above zero, plus msg.matches, where
                                    // each match carries its own fields and a channels array. A
                                    // success of zero or below shows the no-match message and
                                    // leaves the previous adapter in place but hidden.
                                    if (response.getInt("success") > 0) {
                                        Match mTemp;
                                        ArrayList<Match> matches = new ArrayList<>();
                                        JSONObject msg = response.getJSONObject("msg");
                                        JSONArray matchArray = msg.getJSONArray("matches");
                                        for (int i = 0; i < matchArray.length(); i++) {
                                            JSONObject matchObj = matchArray.getJSONObject(i);
                                            ArrayList<Channels> tempChannels = new ArrayList<>();
                                            JSONArray channels = matchObj.getJSONArray("channels");
                                            // Each channel is built from its JSON fields, with
                                            // empty strings as the fifth and sixth constructor
                                            // arguments; link_to_play is then applied through its
                                            // setter.
                                            for (int j = 0; j < channels.length(); j++) {
                                                JSONObject channelObj = channels.getJSONObject(j);
                                                Channels channel = new Channels(channelObj.getString("pk_id"), channelObj.getString("channel_name"), channelObj.getString("img"),
                                                        channelObj.getString("http_stream"), "", "", channelObj.getString("rtmp_stream"),
                                                        channelObj.getString("cat_id"), channelObj.getString("cat_name"), channelObj.getString("country"));
                                                channel.setLinktoplay(channelObj.getString("link_to_play"));
                                                tempChannels.add(channel);
                                            }
                                            // All match fields are read as strings, including
                                            // is_live and the times. Any missing key throws and
                                            // abandons the whole list instead of skipping just one
                                            // match.
                                            mTemp = new Match(matchObj.getString("pk_id"), matchObj.getString("name"),
                                                    matchObj.getString("series_type"), matchObj.getString("match_type_id"),
                                                    matchObj.getString("mtype_img"), matchObj.getString("start_time"), matchObj.getString("end_time"),
                                                    matchObj.getString("is_live"), matchObj.getString("start_date"), tempChannels);
                                            matches.add(mTemp);
                                        }

                                        // A fresh adapter replaces the old one, so nothing from an
                                        // earlier list or filter is kept.
                                        adapter = new MatchListAdapter(LiveMatchActivity.this, matches);
                                        matchList.setAdapter(adapter);
                                        matchList.setVisibility(View.VISIBLE);
                                    } else {
                                        AppUtils.showMessage(findViewById(android.R.id.content), "No live match to show right now");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Every JSON parse failure, including a single missing key,
                                    // ends here with this message.
                                    AppUtils.showMessage(findViewById(android.R.id.content), "Not Authorized user. Please contact at support@streaming.example");
                                }
                            } else {
                                AppUtils.showMessage(findViewById(android.R.id.content), "Somthing went wrong. Please try again.");
                            }
                        } else {
                            AppUtils.showMessage(findViewById(android.R.id.content), "No Internet.");
                        }
                    }
                });
    }

    /**
     * Same flow and parsing as loadLiveMatches, but it posts match_type with the category pk id
     * and calls a different server case. The third buildRequestUrl argument joins -1 and the id as
     * text, so id 7 gives -17.
     */
    public void loadMatchesByType(String matchType) {
        if (loader.getVisibility() == View.GONE) {
            loader.setVisibility(View.VISIBLE);
            matchList.setVisibility(View.GONE);
        }
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("username", "-1");
        postParams.put("match_type", matchType);
        NetworkManager.getInstance(LiveMatchActivity.this).postRequest("get_live_matches_by_type",
                AppUtils.buildRequestUrl(LiveMatchActivity.this, "http://api.example/app/index_new.php?case=get_live_matches_by_type", "-1" + matchType), postParams,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject response) {
                        // Response handling mirrors loadLiveMatches line for line, so any change
                        // to the match or channel JSON shape has to be made in both places.
                        loader.setVisibility(View.GONE);
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    if (response.getInt("success") > 0) {
                                        Match mTemp;
                                        ArrayList<Match> matches = new ArrayList<>();
                                        JSONObject msg = response.getJSONObject("msg");
                                        JSONArray matchArray = msg.getJSONArray("matches");
                                        for (int i = 0; i < matchArray.length(); i++) {
                                            JSONObject matchObj = matchArray.getJSONObject(i);
                                            ArrayList<Channels> tempChannels = new ArrayList<>();
                                            JSONArray channels = matchObj.getJSONArray("channels");
                                            for (int j = 0; j < channels.length(); j++) {
                                                JSONObject channelObj = channels.getJSONObject(j);
                                                Channels channel = new Channels(channelObj.getString("pk_id"), channelObj.getString("channel_name"), channelObj.getString("img"),
                                                        channelObj.getString("http_stream"), "", "", channelObj.getString("rtmp_stream"),
                                                        channelObj.getString("cat_id"), channelObj.getString("cat_name"), channelObj.getString("country"));
                                                channel.setLinktoplay(channelObj.getString("link_to_play"));
                                                tempChannels.add(channel);
                                            }
                                            mTemp = new Match(matchObj.getString("pk_id"), matchObj.getString("name"),
                                                    matchObj.getString("series_type"), matchObj.getString("match_type_id"),
                                                    matchObj.getString("mtype_img"), matchObj.getString("start_time"), matchObj.getString("end_time"),
                                                    matchObj.getString("is_live"), matchObj.getString("start_date"), tempChannels);
                                            matches.add(mTemp);
                                        }

                                        adapter = new MatchListAdapter(LiveMatchActivity.this, matches);
                                        matchList.setAdapter(adapter);
                                        matchList.setVisibility(View.VISIBLE);
                                    } else {
                                        AppUtils.showMessage(findViewById(android.R.id.content), "No live match to show right now");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppUtils.showMessage(findViewById(android.R.id.content), "Not Authorized user. Please contact at support@streaming.example");
                                }
                            } else {
                                AppUtils.showMessage(findViewById(android.R.id.content), "Somthing went wrong. Please try again.");
                            }
                        } else {
                            AppUtils.showMessage(findViewById(android.R.id.content), "No Internet.");
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so the analytics library sees when this
        // activity becomes visible and when it stops.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Closes the drawer, shows the chosen title and reloads: All Matches uses the unfiltered
     * request, and any other title is mapped to its category pk id. Returning true marks the item
     * as the selected one.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        drawerLayout.closeDrawer(Gravity.RIGHT);
        String title = menuItem.getTitle().toString();
        titleText.setText(title);
        if (title.equals("All Matches")) {
            loadLiveMatches();
        } else {
            // loadMatchTypes assigns matchTypes before it adds any menu item, so a title added
            // there always has a list to search.
            String id = matchTypes.get(findMatchTypeIndex(title)).getPkId();
            loadMatchesByType(id);
        }
        return true;
    }

    /**
     * Linear search by exact name that returns 0 when nothing matches, in which case the first
     * category's id is used. Example: with All Matches, Boxing and Cricket, the title Cricket
     * gives 2 and Darts gives 0.
     */
    private int findMatchTypeIndex(String title) {
        for (int i = 0; i < matchTypes.size(); i++) {
            if (matchTypes.get(i).getName().equals(title)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Provider ourad shows the app's own ad, and adincube uses the SDK set up in onCreate. Any
     * other value, including an empty one, goes to AppUtils.showInterstitialAd with the
     * interstitial unit id.
     */
    private void showInterstitial() {
        if (settings.getInterstitialProvider().equals("ourad")) {
            AppUtils.showOurAd(this);
        } else if (settings.getInterstitialProvider().equals("adincube")) {
            AdinCube.Interstitial.show(this);
        } else {
            AppUtils.showInterstitialAd(this, settings.getInterAd());
        }
    }
}
