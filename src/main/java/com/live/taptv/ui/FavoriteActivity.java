/*
 * Shows the channels stored by ChannelDatabaseHelper as a list the user can swipe left or right to
 * remove, with undo handled through ChannelListAdapter. onCreate picks the theme, logs a screen
 * view to Google Analytics, builds the list and then loads a banner and possibly an interstitial
 * as AdSettings directs. Each pause clears pending removals and broadcasts an update-lists intent,
 * while onStart and onStop report the activity's visibility to Google Analytics.
 */
package com.live.taptv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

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
import com.live.taptv.adapter.ChannelListAdapter;
import com.live.taptv.utils.AdSettings;
import com.live.taptv.utils.AppUtils;
import com.live.taptv.utils.ChannelDatabaseHelper;

public class FavoriteActivity extends AppCompatActivity {

    public RecyclerView channelList;
    private ChannelListAdapter favoritesAdapter;
    private AdSettings settings;
    private LinearLayout adContainer;
    private PowerManager powerManager;
    private BannerView bannerView;
    protected RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme overlay is applied before setContentView because views take their styling when
        // inflated; any stored value other than Teal keeps the default theme.
        if (sharedpreferences.getString("s_themeSettings", "").equals("Teal")) {
            getTheme().applyStyle(R.style.GreenTheme, true);
        }
        // Casts the application object to TVTAP, so the app must run with that Application class.
        Tracker mTracker = ((TVTAP) getApplication()).getTracker();
        mTracker.setScreenName("FavoriteActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        setContentView(R.layout.activity_favorite);

        //Setup Views
        setupViews();

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    }

    private void setupViews() {

        // AdSettings must exist before loadAds runs at the end of this method.
        settings = new AdSettings(this);
        //Set up custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar was just
        // called with it.
        getSupportActionBar().setTitle("Favorites");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //setup views
        channelList = (RecyclerView) findViewById(R.id.channel_list);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        bannerView = (BannerView) findViewById(R.id.bannerView);

        //set up list
        layoutManager = new LinearLayoutManager(this);
        channelList.setLayoutManager(layoutManager);
        ChannelDatabaseHelper db = new ChannelDatabaseHelper(this);
        favoritesAdapter = new ChannelListAdapter(db.getAllChannels(),false);
        channelList.setAdapter(favoritesAdapter);
        // Attaching the helper routes swipe gestures on rows to SwipeCallback, which hands them to
        // the adapter's removeWithUndo.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeCallback(favoritesAdapter));
        itemTouchHelper.attachToRecyclerView(channelList);

        loadAds();

    }

    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner follows the main-screen setting: adincube loads its banner into bannerView,
        // otherwise a non-empty AdMob banner id gets a smart banner added to adContainer, and an
        // empty id shows no banner.
        if (settings.getMainScreenAdSelectedAd().equals("adincube")) {

            // initialisation de l'API AdinCube :
            AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");

            // ajout de la bannière AdinCube
            AdinCube.Banner.load(bannerView);
        }
        else if(settings.getBannerAd().length() > 0 && !settings.getBannerAd().equals(""))
        {
            final AdView adView = new AdView(this);
            adView.setAdUnitId(settings.getBannerAd());
            adView.setAdSize(AdSize.SMART_BANNER);
            // onCreate already runs on the UI thread, so runOnUiThread adds the view at once,
            // before the container is shown and the ad requested.
            runOnUiThread(new Runnable() {
                public void run() {
                    adContainer.addView(adView);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }

        //InterAd
        if(settings.isFavScreenEnabled() && settings.getInterAd().length() > 0 && !settings.getInterAd().equals("")){
            showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, not only on exit, so the adapter's pending removals are cleared and
        // the update-lists broadcast is sent whenever the screen loses focus.
        super.onPause();
        favoritesAdapter.clearPendingRemovals();
        Intent intent = new Intent("com.livetv.android.livetv.tvtap.UPDATE_LISTS");
        sendBroadcast(intent);
    }

    //GA event
    @Override
    protected void onStart() {
        // Paired with onStop so Google Analytics sees when this activity starts and stops being
        // visible.
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Allows swipes in both horizontal directions and no drag moves, since the drag flags are 0.
     */
    private class SwipeCallback extends ItemTouchHelper.SimpleCallback {

        ChannelListAdapter adapter;

        public SwipeCallback(ChannelListAdapter adapter) {
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.adapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // getAdapterPosition gives the row's current position, which can differ from its
            // bind-time position after earlier removals; the list view is passed along to the
            // adapter.
            adapter.removeWithUndo(viewHolder.getAdapterPosition(),channelList);
        }
    }
    //InAdShow
    private void showAd() {
        if(settings.getFavScreenAdSelectedAd().equals("ourad")){
            AppUtils.showOurAd(this);
        }else if(settings.getFavScreenAdSelectedAd().equals("adincube")){
            AdinCube.Interstitial.show(this);
        }else {
            AppUtils.showInterstitialAd(this,settings.getInterAd());
        }
    }

}
