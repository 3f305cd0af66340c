/*
 * Plays one live channel inside a screen that combines an HLS player, optional tabs and ads, and
 * casting to a remote receiver. The screen starts from a channel passed in the launching intent
 * and a source number "1", "2" or "3", then posts a request for that channel. It turns the reply's
 * encrypted stream fields into plain URLs through the native Crypt call and builds a fresh
 * ExoPlayer for the chosen source. The player, the auto-hide controls, fullscreen state, cast
 * state and the stop/resume flags are shared fields. They are changed by the network callbacks, by
 * player events and by the lifecycle methods, so a reload on error, on resume or on cast
 * disconnect always goes back through the same request and then playStream. Ad counters and the
 * player-screen flag are kept in AdSettings across launches.
 */
package com.live.taptv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.BannerView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.live.taptv.R;
import com.live.taptv.TVTAP;
import com.live.taptv.adapter.FragmentTabsAdapter;
import com.live.taptv.fragments.FavoritesFragment;
import com.live.taptv.fragments.InfoFragment;
import com.live.taptv.fragments.RelatedChannelsFragment;
import com.live.taptv.model.ChannelList;
import com.live.taptv.model.Channels;
import com.live.taptv.utils.AdSettings;
import com.live.taptv.utils.AppUtils;
import com.live.taptv.utils.ChannelDatabaseHelper;
import com.live.taptv.utils.ComplexPreferences;
import com.live.taptv.utils.Security;
import com.live.taptv.utils.webservice.NetworkManager;
import com.live.taptv.utils.webservice.ResultCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;

/**
 * The activity holds one channel at a time. Switching channels, refreshing or moving to the next
 * or previous favourite always finishes this instance and starts a new one with the same intent
 * plus a new "channel" extra.
 */
public class ExoMediaPlayerHTTPActivity extends AppCompatActivity {

    /**
     * Only one player exists at a time. playStream releases the old one before it builds a new
     * one, and onStop, onDestroy and castChannel release it and set the field to null, so every
     * use checks for null first.
     */
    private SimpleExoPlayer player;
    /**
     * Replaced on every playStream call and attached only to the player built in that call.
     */
    private ExoPlayer.EventListener playerListener;
    private DataSource.Factory dataSourceFactory;
    private BandwidthMeter bandwidthMeter;
    private TrackSelection.Factory trackSelectionFactory;
    private TrackSelector trackSelector;
    private SimpleExoPlayerView playerView;
    /**
     * mediaController is the overlay that the touch listener and hideControlsTask show and hide.
     * playerContainer is resized by toggleFullscreen.
     */
    private RelativeLayout mediaController, playerContainer;
    private ImageView playPauseButton, fullscreenButton, refreshButton, resizeButton, tiltButton, nextChannelButton, backChannelButton, playerIcon;
    private ContentLoadingProgressBar loadingProgressBar;
    /**
     * Posts hideControlsTask 5000 ms after the controls are shown by a touch.
     */
    private Handler controlsHandler;
    private Runnable hideControlsTask;
    /**
     * errorOverlay stands in for the video while casting and is hidden again by playStream.
     * hidableLayout holds the tabs and pager that fullscreen hides.
     */
    private LinearLayout errorOverlay, hidableLayout, adContainer;
    private BannerView bannerView;
    /**
     * Chooses which of the three stream URLs is played or cast. Any value other than "1", "2" or
     * "3" leaves the request callbacks without a stream to play.
     */
    private String sourceNumber = "1";
    /**
     * wasStopped makes onResume fetch the channel again. reloadedOnError allows one automatic
     * reload after a player error until the player next reaches STATE_READY. isPlaybackStarted
     * makes the first-ready UI changes happen once per activity.
     */
    private boolean isFullScreen = false, isPanelVisible = false, isPlaybackStarted = false, isOrientationLocked = false, isCastConnected = false, wasStopped = false, reloadedOnError = false;
    /**
     * Stays null on Huawei devices at API level M or above, and every use is guarded by the same
     * manufacturer and SDK test.
     */
    private Casty castManager;


    static {
        // Runs when the class is first loaded, so the native TokenURL and Crypt methods are bound
        // before any request or decryption can call them.
        System.loadLibrary("compression");
    }

    /**
     * Native method that derives the request token from the app signature string.
     * Security.decodeToken is applied to its result before it is sent.
     */
    public static native String TokenURL(String str);

    /**
     * Native method used by decryptStreamUrl to turn the Base64-decoded stream bytes back into URL
     * bytes.
     */
    public static native byte[] Crypt(byte[] b, byte[] key, int mode, String json, String APPLICATION_PACKAGE_NAME, int appVersion);

    protected Toolbar toolbar;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected View rootView;

    /**
     * Starts as the intent's parcel. Each successful response replaces it with a Channels object
     * built from the reply, so later reloads use the refreshed record.
     */
    private Channels channel;
    private AdSettings appSettings;
    /**
     * Sliding panel that onBackPressed closes before it leaves the screen.
     */
    private FrameLayout slidingPanel;
    /**
     * Keeps the resize cycle state in a static field, so the current step is shared by every
     * instance in the process and survives the finish-and-restart used for channel switches.
     */
    private static class ResizeState {
        static String currentMode = "DEFAULT";
    }

    private SharedPreferences sharedPreferences;
    /**
     * Value of the "s_PlayerViewSettings" preference. "Full Player" starts in fullscreen, hides
     * the fullscreen button, skips the tabs and banner, and makes back and home always close the
     * screen.
     */
    private String playerViewMode;

    private Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before initialize, because initialize, loadAds and the back handlers all compare
        // against it.
        playerViewMode = sharedPreferences.getString("s_PlayerViewSettings", "");

        // Sends one screen-view hit per creation to the application's analytics tracker.
        Tracker t = ((TVTAP) getApplication()).getTracker();
        t.setScreenName("PlayerActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The layout has to be set before initialize looks up any view.
        setContentView(R.layout.activity_exomedia_http_player);
        initialize();
    }
    private void initialize() {
        // Counts plays so the interstitial frequency check in onStop can fire after the configured
        // number of launches. For example, with a frequency of 3 the count reaches 3 on the third
        // launch, and that launch's stop resets it to 0.
        appSettings = new AdSettings(this);
        //Mark the user as being on the player activity
        appSettings.setUserOnPlayerActivity(true);
        //Increment channelPlayCount; in order to determine the frequency of ad show
        appSettings.setChannelPlayCount(appSettings.getChannelPlayCount() + 1);

        // The AdinCube interstitial is set up here so that showAd can display it later, either
        // from loadAds or from onStop.
        if (appSettings.getPlayerScreenAdSelectedAd().equals("adincube")) {
            AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
            AdinCube.Interstitial.init(ExoMediaPlayerHTTPActivity.this);
        }

        // The cast manager is created only outside Huawei devices running API level M or later.
        // The same test guards every later castManager use.
        if (!Build.MANUFACTURER.equalsIgnoreCase("Huawei") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            castManager = Casty.create(this).withMiniController();

        // A missing extra leads to the error toast at the end of this method, and no view is bound
        // and nothing loads.
        channel = getIntent().getParcelableExtra("channel");

        // Source "1" is the default when the intent does not choose one.
        sourceNumber = getIntent().hasExtra("source_number") ? getIntent().getStringExtra("source_number") : "1";

        if (channel != null) {
            //track view event
            Tracker t = ((TVTAP) getApplication()).getTracker();
            // Records a View event with the channel's category and name as they arrived in the
            // intent, before the server's reply replaces them.
            t.send(new HitBuilders.EventBuilder()
                    //setting category as channel category
                    .setCategory(channel.getCatName())
                    .setAction("View")
                    .setLabel(channel.getChannelName())
                    .build());

            //initialize layout
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar becomes the action bar, so hideActionBar and showActionBar can toggle it
            // together with the controls.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            rootView = findViewById(R.id.root);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            hidableLayout = (LinearLayout) findViewById(R.id.hidable);
            resizeButton = (ImageView) findViewById(R.id.btn_resize);
            tiltButton = (ImageView) findViewById(R.id.btn_tilt);
            errorOverlay = (LinearLayout) findViewById(R.id.error_overlay);
            playerContainer = (RelativeLayout) findViewById(R.id.player_container);
            mediaController = (RelativeLayout) findViewById(R.id.media_controller);
            playPauseButton = (ImageView) findViewById(R.id.btn_playpause);
            backChannelButton = (ImageView) findViewById(R.id.back_channel);
            nextChannelButton = (ImageView) findViewById(R.id.next_channel);
            fullscreenButton = (ImageView) findViewById(R.id.btn_fullscreen);
            refreshButton = (ImageView) findViewById(R.id.btn_refresh);
            adContainer = (LinearLayout) findViewById(R.id.ad_container);
            slidingPanel = (FrameLayout) findViewById(R.id.container);
            loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loader);
            playerIcon = (ImageView) findViewById(R.id.player_icon);
            playerView = (SimpleExoPlayerView) findViewById(R.id.simple_player);
            bannerView = (BannerView) findViewById(R.id.bannerView);

            // The tilt button is useful only in fullscreen, and toggleFullscreen shows and hides
            // it.
            tiltButton.setVisibility(View.GONE);

            // Full Player mode enters fullscreen before the first stream loads. The button is
            // removed so the user cannot leave fullscreen.
            if (playerViewMode.equals("Full Player")) {
                toggleFullscreen();
                fullscreenButton.setVisibility(View.GONE);
            }

            // Only the "Teal" theme changes the tab strip colour. Every other value keeps the
            // layout colour.
            if (sharedPreferences.getString("s_themeSettings", "").equals("Teal")) {
                tabLayout.setBackgroundColor(Color.parseColor("#008080"));
            }

            //load channel
            loadChannelAndPlay(channel.getPkId());

            //Load ads
            loadAds();

            // A single handler and task are shared, so the touch listener can cancel a pending
            // hide before it schedules a new one.
            controlsHandler = new Handler();
            // Hides the same controls that a second tap hides, including the action bar.
            hideControlsTask = new Runnable() {
                @Override
                public void run() {
                    playPauseButton.setVisibility(View.GONE);
                    backChannelButton.setVisibility(View.GONE);
                    nextChannelButton.setVisibility(View.GONE);
                    hideActionBar();
                    mediaController.setVisibility(View.GONE);
                }
            };

            // When casting connects, the stream is fetched again using the cast link fields and
            // sent to the receiver. When casting disconnects, the stream is fetched again and
            // played locally through reloadChannel.
            if (!Build.MANUFACTURER.equalsIgnoreCase("Huawei") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                castManager.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                    @Override
                    public void onConnected() {
                        Log.d("Casty", "Connected with Chromecast");
                        isCastConnected = true;
                        castChannel(channel.getPkId());
                    }

                    @Override
                    public void onDisconnected() {
                        Log.d("Casty", "Disconnected from Chromecast");
                        isCastConnected = false;
                        reloadChannel(channel.getPkId());
                    }
                });
        } else {
            // Shown when the intent carries no channel. The screen stays open with nothing bound
            // or loaded.
            Toast.makeText(this, "Somthing went wrong. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chooses the banner provider from the main-screen ad setting. It then shows the interstitial
     * at once only when the player ad position is 0; position 1 is handled in onStop instead.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        //Load banner ad
        if (appSettings.getMainScreenAdSelectedAd().equals("adincube")) {
            AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
            // The AdinCube banner uses the BannerView from the layout, while the other branch
            // hides that view and inserts an AdView into adContainer.
            AdinCube.Banner.load(bannerView);
        } else{
            bannerView.setVisibility(View.GONE);
            // The Google banner is added only when a unit id is set and the screen is not in Full
            // Player mode.
            if (appSettings.getBannerAd().length() > 0 && !appSettings.getBannerAd().equals("") && !playerViewMode.equals("Full Player")) {
                final AdView adView = new AdView(this);
                adView.setAdUnitId(appSettings.getBannerAd());
                adView.setAdSize(AdSize.SMART_BANNER);
                // The AdView is attached through a posted UI task, but the container is made
                // visible and the ad request starts right away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adContainer.addView(adView);
                    }
                });
                adContainer.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            }
        }

        //load interstitial ad
        if (appSettings.getPlayerAdPosition() == 0 && appSettings.isPlayerScreenEnabled() && appSettings.getInterAd().length() > 0 && !appSettings.getInterAd().equals("")) {
            showAd();
        }
    }

    /**
     * Called from the first successful load only, and not in Full Player mode. It fills the pager
     * with the EPG, related and favourites tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(createInfoFragment(), "EPG");
        adapter.addFragment(createRelatedFragment(), "RELATED");
        adapter.addFragment(new FavoritesFragment(), "FAVORITES");
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Passes the channel, this player's name and the chosen source to the EPG tab.
     */
    private Fragment createInfoFragment() {
        Bundle args = new Bundle();
        args.putParcelable("channel", channel);
        args.putString("playername", playerName);
        args.putString("source_number",sourceNumber);
        InfoFragment infoFragment = new InfoFragment();
        infoFragment.setArguments(args);
        return infoFragment;
    }

    private void hideActionBar() {
        getSupportActionBar().hide();
    }

    private void showActionBar() {
        getSupportActionBar().show();
    }

    /**
     * Gives the related-channels tab the current channel.
     */
    private Fragment createRelatedFragment() {
        Bundle b = new Bundle();
        b.putParcelable("channel", channel);
        RelatedChannelsFragment relatedChannelsFragment = new RelatedChannelsFragment();
        relatedChannelsFragment.setArguments(b);
        return relatedChannelsFragment;
    }

    /**
     * The cast route button and the player menu are added only when the Chromecast option is
     * enabled. Otherwise the action bar shows no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (appSettings.isChromecastOptionEnabled()) {
            if (!Build.MANUFACTURER.equalsIgnoreCase("Huawei") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                castManager.addMediaRouteMenuItem(menu);
            getMenuInflater().inflate(R.menu.player_menu, menu);
        }
        return true;
    }

    /**
     * Starts the slide-down animation and marks the panel hidden at once, so the next back press
     * leaves the screen.
     */
    public void hidePanel() {
        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        slidingPanel.startAnimation(bottomDown);
        slidingPanel.setVisibility(View.GONE);
        isPanelVisible = false;
    }
    /**
     * Home behaves like back except that it does not close the sliding panel: outside Full Player
     * mode, fullscreen is left first; in every other case the screen closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!playerViewMode.equals("Full Player")) {
                    if (isFullScreen) {
                        toggleFullscreen();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        // The superclass call runs for every item, including home after it has been handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is handled in order: leave fullscreen, then close the sliding panel, then close the
     * screen. In Full Player mode it always closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (!playerViewMode.equals("Full Player")) {
            if (isFullScreen) {
                toggleFullscreen();
            } else if (isPanelVisible) {
                hidePanel();
            } else {
                super.onBackPressed();

            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Switches between two layouts. Entering fullscreen hides the tabs and ads, shows the tilt
     * button, sets the fullscreen window flag, asks for sensor landscape and stretches the player
     * container to match its parent. Leaving restores them, clears the flag, asks for sensor
     * portrait and returns the container to the player_height dimension.
     */
    private void toggleFullscreen() {
        if (!isFullScreen) {
            isFullScreen = true;
            hidableLayout.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
            tiltButton.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Switch to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT for both sizes lets the player fill the screen once the tabs and ads
            // are gone.
            playerContainer.setLayoutParams(layoutParams);
            fullscreenButton.setBackgroundResource(R.drawable.ic_action_restore);
            // Brings the control overlay back above the resized player container so it can still
            // be tapped.
            mediaController.bringToFront();
        } else {
            isFullScreen = false;
            hidableLayout.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);
            tiltButton.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // FLAG_FORCE_NOT_FULLSCREEN is added after FLAG_FULLSCREEN is cleared, so the status
            // bar returns.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The inline height comes from a dimension resource, so it scales with the device
            // density.
            int height = getResources().getDimensionPixelSize(R.dimen.player_height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            playerContainer.setLayoutParams(layoutParams);
            fullscreenButton.setBackgroundResource(R.drawable.ic_action_full);
            mediaController.bringToFront();
        }
    }
    /**
     * Passed as bytes to the native Crypt call in decryptStreamUrl.
     */
    String encryptionKey = "YOUR_ENCRYPTION_KEY";

    /**
     * Builds a new player for an HLS URL and starts it, then binds every control listener to the
     * new player. It is reached from each successful load and reload, so it can run many times in
     * one activity. Each run replaces the listeners set by the previous run.
     */
    public void playStream(String stream) {
        // A reload after casting brings the video back, because castChannel hides the player and
        // shows the overlay.
        if (errorOverlay.getVisibility() == View.VISIBLE) {
            errorOverlay.setVisibility(View.INVISIBLE);
            playerView.setVisibility(View.VISIBLE);
        }

        try {
            // The old player is released before a new one is created, so two decoders never run
            // for this screen.
            if (player != null) {
                player.release();
                player = null;
            }
            bandwidthMeter = new DefaultBandwidthMeter();
            // The bandwidth meter is also the transfer listener for downloads, so the adaptive
            // track selection built below can base its bitrate choice on measured throughput.
            dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerhttp"), (TransferListener<? super DataSource>) bandwidthMeter);
            trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            playerView.setPlayer(player);
            playerView.requestFocus();
            playerView.setKeepScreenOn(true);
            mediaController.setVisibility(View.VISIBLE);
            showActionBar();

            Uri uri = Uri.parse(stream);
            // An HlsMediaSource built from the parsed URL, with a minimum loadable retry count of
            // 1 and no event handler or listener.
            MediaSource hlsSource = new HlsMediaSource(uri, dataSourceFactory, 1, null, null);
            // Prepare the player with the source.
            player.prepare(hlsSource);
            // Playback starts as soon as the source is ready, without a tap on play.
            player.setPlayWhenReady(true);
            // Playback always starts in FILL mode, whatever step ResizeState.currentMode holds.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

            playerListener = new ExoPlayer.EventListener() {

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The loader shows while the stream buffers and hides once it is ready. Other
                    // states leave it unchanged.
                    if (playbackState == ExoPlayer.STATE_BUFFERING) {
                        loadingProgressBar.setVisibility(View.VISIBLE);
                    } else if (playbackState == ExoPlayer.STATE_READY) {
                        loadingProgressBar.setVisibility(View.GONE);
                        // Reaching READY re-arms the single automatic reload for the next error.
                        reloadedOnError = false;
                        // The first ready state in this activity swaps the play icon for pause and
                        // hides the controls, the action bar and the placeholder icon. Later
                        // reloads skip this step.
                        if (!isPlaybackStarted) {
                            isPlaybackStarted = true;
                            playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
                            mediaController.setVisibility(View.GONE);
                            hideActionBar();
                            playerIcon.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.d("Exomedia", "Error Occur");
                    // one reload per failure; a stream that fails again after it is reported
                    if (!reloadedOnError) {
                        reloadedOnError = true;
                        reloadChannel(ExoMediaPlayerHTTPActivity.this.channel.getPkId());
                    } else {
                        AppUtils.showMessage(rootView, "Somthing went wrong. Please try again.");
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }

            };
            player.addListener(playerListener);

            // A tap toggles the controls. Showing them removes any pending hide and schedules a
            // new one 5000 ms later, so repeated taps restart the delay rather than stacking
            // hides. Returning true consumes the touch, so the player view's own controller does
            // not react to it.
            playerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mediaController.getVisibility() == View.VISIBLE) {
                            playPauseButton.setVisibility(View.GONE);
                            backChannelButton.setVisibility(View.GONE);
                            nextChannelButton.setVisibility(View.GONE);
                            hideActionBar();
                            mediaController.setVisibility(View.GONE);
                        } else {
                            mediaController.setVisibility(View.VISIBLE);
                            playPauseButton.setVisibility(View.VISIBLE);
                            backChannelButton.setVisibility(View.VISIBLE);
                            nextChannelButton.setVisibility(View.VISIBLE);
                            showActionBar();
                            controlsHandler.removeCallbacks(hideControlsTask);
                            controlsHandler.postDelayed(hideControlsTask, 5000L);
                        }
                    }
                    return true;
                }
            });
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pause is chosen from the player's play-when-ready flag rather than its
                    // state. The icon always shows the action the next tap will perform.
                    if (player != null && player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
                    } else if (player != null) {
                        player.setPlayWhenReady(true);
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
                    }
                }
            });

            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFullscreen();
                }
            });

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refresh restarts the screen through the same intent, which fetches the link
                    // again. The flag is set first because onStop of this instance will clear it.
                    appSettings.setUserOnPlayerActivity(true);
                    finish();
                    startActivity(getIntent().putExtra("channel", channel));
                }
            });

            resizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles through three steps: DEFAULT sets FILL and moves to
                    // SMALL_SIZE_IN_CENTER; that step sets FIT and moves to
                    // LITTLE_RESIZE_FROM_DEFAULT; that step sets FILL and moves back to DEFAULT.
                    if (ResizeState.currentMode.equals("DEFAULT")) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        ResizeState.currentMode = "SMALL_SIZE_IN_CENTER";
                    } else if (ResizeState.currentMode.equals("SMALL_SIZE_IN_CENTER")) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        ResizeState.currentMode = "LITTLE_RESIZE_FROM_DEFAULT";
                    } else if (ResizeState.currentMode.equals("LITTLE_RESIZE_FROM_DEFAULT")) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        ResizeState.currentMode = "DEFAULT";
                    }
                }
            });

            tiltButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Works only in fullscreen. The first press asks for portrait and fits the
                    // video, also moving the resize cycle to its FIT step; the second press asks
                    // for landscape again.
                    if (isFullScreen) {
                        if (!isOrientationLocked) {
                            isOrientationLocked = true;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                            ResizeState.currentMode = "LITTLE_RESIZE_FROM_DEFAULT";
                        } else {
                            isOrientationLocked = false;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    }
                }
            });

            nextChannelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves forward through the stored channel list with wraparound, using the
                    // index kept in AdSettings. For example, with 5 stored channels and index 4,
                    // val becomes 5, which is not less than 5, so it wraps to 0. Nothing happens
                    // when the list is empty.
                    ChannelDatabaseHelper channelDatabaseHelper = new ChannelDatabaseHelper(ExoMediaPlayerHTTPActivity.this);
                    if (channelDatabaseHelper.getAllChannels().size() > 0) {
                        int val = appSettings.getFavVal();
                        val++;
                        if (val >= channelDatabaseHelper.getAllChannels().size()) {
                            val = 0;
                            appSettings.setFavVal(val);
                        } else {
                            appSettings.setFavVal(val);
                        }
                        finish();
                        // The current screen closes and a new one opens with the chosen channel.
                        // sourceNumber is kept from the original intent.
                        startActivity(getIntent().putExtra("channel", channelDatabaseHelper.getAllChannels().get(val)));
                    }
                }
            });

            backChannelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves backward with the same wraparound. For example, with 5 stored channels
                    // and index 0, val becomes -1 and wraps to 4, the last entry.
                    ChannelDatabaseHelper channelDatabaseHelper = new ChannelDatabaseHelper(ExoMediaPlayerHTTPActivity.this);
                    if (channelDatabaseHelper.getAllChannels().size() > 0) {
                        int val = appSettings.getFavVal();
                        val--;
                        if (val < 0) {
                            val = channelDatabaseHelper.getAllChannels().size() - 1;
                            appSettings.setFavVal(val);
                        } else {
                            appSettings.setFavVal(val);
                        }
                        finish();
                        startActivity(getIntent().putExtra("channel", channelDatabaseHelper.getAllChannels().get(val)));
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while building the player or binding controls shows the exception
            // message. The dialog is skipped if the activity is already finishing, since showing
            // it then would fail.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage("Error while loading video: \n" + e.getMessage());
            if (!this.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * The first load of the channel. It posts the user value and channel id to the link endpoint,
     * with a token derived from the app signature. The reply replaces the channel with decrypted
     * stream URLs, saves it to the recently watched list, sets up the tabs unless the mode is Full
     * Player, and plays the source chosen by sourceNumber.
     */
    private void loadChannelAndPlay(String channelId) {
        Map<String, String> params = new HashMap<>();
        params.put("username", appSettings.getValue());
        params.put("channel_id", channelId);

        try {
            // The request URL is built from the base URL and "-1" followed by the channel id. For
            // channel id 42 that suffix is "-142".
            NetworkManager.getInstance(this).postRequest(Security.decodeToken(TokenURL(AppUtils.getAppSignature(this))), AppUtils.buildRequestUrl(this, "http://media-host.example/app1/index_new.php?case=get_valid_link_revision", "-1" + channelId), params, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Boolean isSuccess, JSONObject result) {
                    // The callback can report three outcomes: a null result means no connectivity,
                    // false means a server or connection error, and true means the JSON can be
                    // read.
                    if (isSuccess != null) {
                        if (isSuccess) {
                            try {
                                if (result.getInt("success") > 0) {
                                    // Reads the first entry of msg.channel. A missing key or an
                                    // empty array throws JSONException and shows the authorization
                                    // message.
                                    JSONObject jobj = result.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);
                                    // Every stream field passes through decryptStreamUrl. The id,
                                    // name, image, category and country are kept as sent.
                                    channel = new Channels(jobj.getString("pk_id"), jobj.getString("channel_name"), jobj.getString("img"), decryptStreamUrl(jobj.getString("http_stream")), decryptStreamUrl(jobj.getString("http_stream2")), decryptStreamUrl(jobj.getString("http_stream3")), decryptStreamUrl(jobj.getString("rtmp_stream1")), jobj.getString("cat_id"), jobj.getString("cat_name"), jobj.getString("country"));
                                    channel.setRtmpStream2(decryptStreamUrl(jobj.getString("rtmp_stream2")));
                                    channel.setRtmpStream3(decryptStreamUrl(jobj.getString("rtmp_stream3")));
                                    channel.setLinktoplay(jobj.getString("link_to_play"));

                                    // Saved only here, so reloads and cast reloads do not reorder
                                    // the recently watched list.
                                    saveRecentlyWatched(channel);

                                    // Tabs are set up after the reply so the fragments receive the
                                    // refreshed channel.
                                    if (!playerViewMode.equals("Full Player")) {
                                        setupViewPager(viewPager);
                                        tabLayout.setupWithViewPager(viewPager);
                                    }

                                    // Chooses the HTTP stream that matches the source number. The
                                    // rtmp fields are decrypted and stored but are not played
                                    // here.
                                    if (sourceNumber.equals("1")) {
                                        playStream(channel.getHttpStream());
                                    } else if (sourceNumber.equals("2")) {
                                        playStream(channel.getHttpStream2());
                                    } else if (sourceNumber.equals("3")) {
                                        playStream(channel.getHttpStream3());
                                    }
                                } else {
                                    AppUtils.showMessage(rootView, "No Channel to against this id!");
                                }
                            } catch (JSONException e) {
                                Log.i("Error", e.toString());
                                AppUtils.showMessage(rootView, "Not Authorized user. Please contact at contact@media-host.example");
                            }
                        } else {
                            //if there is any error while connection to server -> display this
                            AppUtils.showMessage(rootView, "Somthing went wrong. Please try again.");
                        }
                    } else {
                        //if there is no internet connectivity -> display this
                        AppUtils.showMessage(rootView, "No Internet.");
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to read the app signature aborts the request, and the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * Reload path used after a player error, on resume after a stop, and on cast disconnect. It
     * repeats the request and decryption of loadChannelAndPlay but skips saving recents and tab
     * setup, then calls playStream for the same source. It catches any exception from the reply,
     * not only JSON errors.
     */
    private void reloadChannel(String channelId) {
        Map<String, String> params = new HashMap<>();
        params.put("username", appSettings.getValue());
        params.put("channel_id", channelId);

        try {
            NetworkManager.getInstance(this).postRequest(Security.decodeToken(TokenURL(AppUtils.getAppSignature(this))), AppUtils.buildRequestUrl(this, "http://media-host.example/app1/index_new.php?case=get_valid_link_revision", "-1" + channelId), params, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Boolean isSuccess, JSONObject result) {
                    if (isSuccess != null) {
                        if (isSuccess) {
                            try {
                                if (result.getInt("success") > 0) {
                                    JSONObject jobj = result.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);
                                    channel = new Channels(jobj.getString("pk_id"), jobj.getString("channel_name"), jobj.getString("img"), decryptStreamUrl(jobj.getString("http_stream")), decryptStreamUrl(jobj.getString("http_stream2")), decryptStreamUrl(jobj.getString("http_stream3")), decryptStreamUrl(jobj.getString("rtmp_stream1")), jobj.getString("cat_id"), jobj.getString("cat_name"), jobj.getString("country"));
                                    channel.setRtmpStream2(decryptStreamUrl(jobj.getString("rtmp_stream2")));
                                    channel.setRtmpStream3(decryptStreamUrl(jobj.getString("rtmp_stream3")));
                                    channel.setLinktoplay(jobj.getString("link_to_play"));

                                    if (sourceNumber.equals("1")) {
                                        playStream(channel.getHttpStream());
                                    } else if (sourceNumber.equals("2")) {
                                        playStream(channel.getHttpStream2());
                                    } else if (sourceNumber.equals("3")) {
                                        playStream(channel.getHttpStream3());
                                    }
                                } else {
                                    AppUtils.showMessage(rootView, "No Channel to against this id!");
                                }
                            } catch (Exception e) {
                                Log.i("Error", e.toString());
                                AppUtils.showMessage(rootView, "Not Authorized user. Please contact at contact@media-host.example");
                            }
                        } else {
                            //if there is any error while connection to server -> display this
                            AppUtils.showMessage(rootView, "Somthing went wrong. Please try again.");
                        }
                    } else {
                        //if there is no internet connectivity -> display this
                        AppUtils.showMessage(rootView, "No Internet.");
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the channel again but stores the three cast link fields in the rtmp slots. It then
     * stops local playback, shows the overlay in place of the video and sends the link for the
     * chosen source to the cast receiver.
     */
    private void castChannel(String channelId) {
        Map<String, String> params = new HashMap<>();
        params.put("username", appSettings.getValue());
        params.put("channel_id", channelId);

        try {
            NetworkManager.getInstance(this).postRequest(Security.decodeToken(TokenURL(AppUtils.getAppSignature(this))), AppUtils.buildRequestUrl(this, "http://media-host.example/app1/index_new.php?case=get_valid_link_revision", "-1" + channelId), params, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Boolean isSuccess, JSONObject result) {
                    if (isSuccess != null) {
                        if (isSuccess) {
                            try {
                                if (result.getInt("success") > 0) {
                                    JSONObject jobj = result.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);
                                    // The cast links replace the rtmp stream values, so
                                    // getRtmpStream, getRtmpStream2 and getRtmpStream3 below
                                    // return cast URLs.
                                    channel = new Channels(jobj.getString("pk_id"), jobj.getString("channel_name"), jobj.getString("img"), decryptStreamUrl(jobj.getString("http_stream")), decryptStreamUrl(jobj.getString("http_stream2")), decryptStreamUrl(jobj.getString("http_stream3")), decryptStreamUrl(jobj.getString("chrome_cast_link1")), jobj.getString("cat_id"), jobj.getString("cat_name"), jobj.getString("country"));
                                    channel.setRtmpStream2(decryptStreamUrl(jobj.getString("chrome_cast_link2")));
                                    channel.setRtmpStream3(decryptStreamUrl(jobj.getString("chrome_cast_link3")));

                                    // This metadata object is built but not handed to the cast
                                    // player. The MediaData builders below carry the title and
                                    // image instead.
                                    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                    movieMetadata.putString(MediaMetadata.KEY_TITLE, channel.getChannelName());
                                    movieMetadata.addImage(new WebImage(Uri.parse("http://media-host.example/app1/chromecast.png")));
                                    movieMetadata.addImage(new WebImage(Uri.parse("http://media-host.example/app1/chromecast.png")));

                                    // Local playback is released before casting so the stream does
                                    // not play on both devices.
                                    if (player != null) {
                                        player.release();
                                        player = null;
                                    }

                                    playerView.setVisibility(View.GONE);
                                    // The overlay covers the player area while casting. The next
                                    // playStream call hides it again.
                                    errorOverlay.setVisibility(View.VISIBLE);
                                    loadingProgressBar.setVisibility(View.GONE);
                                    playerIcon.setVisibility(View.GONE);

                                    if (sourceNumber.equals("1")) {
                                        // The same builder settings are used for all three
                                        // sources; only the URL differs.
                                        MediaData mediaInfo = new MediaData.Builder(channel.getRtmpStream())
                                                .setStreamType(1)
                                                .setContentType("video/mp4")
                                                .setMediaType(2)
                                                .setTitle(channel.getChannelName())
                                                .addPhotoUrl("http://media-host.example/app1/chromecast.png")
                                                .build();
                                        castManager.getPlayer().loadMediaAndPlay(mediaInfo);
                                    } else if (sourceNumber.equals("2")) {
                                        MediaData mediaInfo = new MediaData.Builder(channel.getRtmpStream2())
                                                .setStreamType(1)
                                                .setContentType("video/mp4")
                                                .setMediaType(2)
                                                .setTitle(channel.getChannelName())
                                                .addPhotoUrl("http://media-host.example/app1/chromecast.png")
                                                .build();
                                        castManager.getPlayer().loadMediaAndPlay(mediaInfo);
                                    } else if (sourceNumber.equals("3")) {
                                        MediaData mediaInfo = new MediaData.Builder(channel.getRtmpStream3())
                                                .setStreamType(1)
                                                .setContentType("video/mp4")
                                                .setMediaType(2)
                                                .setTitle(channel.getChannelName())
                                                .addPhotoUrl("http://media-host.example/app1/chromecast.png")
                                                .build();
                                        castManager.getPlayer().loadMediaAndPlay(mediaInfo);
                                    }
                                } else {
                                    AppUtils.showMessage(rootView, "No Channel to against this id!");
                                }
                            } catch (Exception e) {
                                Log.i("Error", e.toString());
                                AppUtils.showMessage(rootView, "Not Authorized user. Please contact at contact@media-host.example");
                            }
                        } else {
                            //if there is any error while connection to server -> display this
                            AppUtils.showMessage(rootView, "Somthing went wrong. Please try again.");
                        }
                    } else {
                        //if there is no internet connectivity -> display this
                        AppUtils.showMessage(rootView, "No Internet.");
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Analytics is told the activity started before the superclass call. onStop reports the
        // stop after it.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Clearing the flag here pairs with the set in initialize and with the sets made before
        // restarts and before the interstitial is shown.
        appSettings.setUserOnPlayerActivity(false);

        // Player ad position 1 means the interstitial is shown on leaving the screen once enough
        // plays have been counted. The count is reset even when ads are disabled or no unit id is
        // set.
        if (appSettings.getPlayerAdPosition() == 1 && appSettings.getChannelPlayCount() >= appSettings.getPlayerAdFrequency()) {
            appSettings.setChannelPlayCount(0);
            if (appSettings.isPlayerScreenEnabled() && appSettings.getInterAd().length() > 0 && !appSettings.getInterAd().equals("")) {
                showAd();
            }
        }

        // During casting, a stop does not trigger a local reload on return, since the receiver is
        // playing.
        if (!isCastConnected) {
            wasStopped = true;
        }

        // The player is released on every stop. onResume rebuilds it through reloadChannel, which
        // also fetches a fresh link.
        if (player != null) {
            player.release();
            player = null;
        }
        Log.d("stop", "called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player if it still exists, covering a destroy that arrives without a
        // preceding onStop release.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Keeps a recently watched list of up to 20 channels in the "mypref" preferences, with the
     * newest at the end. When the list holds 20, the oldest entry at index 0 is dropped. Earlier
     * entries with the same channel name are removed, then the channel is appended. For example, a
     * full list of 20 becomes 19 and then 20 again. It always returns true.
     */
    private boolean saveRecentlyWatched(Channels channel) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(this,
                "mypref", MODE_PRIVATE);
        ChannelList channelList = complexPreferences.getObject("RECENTLY_WATCHED_LIST", ChannelList.class);
        List<Channels> channels = new ArrayList<>();
        // With nothing saved yet, the list starts empty and holds only this channel.
        if (channelList != null) {
            channels = channelList.getChannels();
            if (channels.size() >= 20) {
                channels.remove(0);
            }
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getChannelName()
                        .equals(channel.getChannelName())) {
                    channels.remove(i);
                }
            }
        }
        channels.add(channel);
        channelList = new ChannelList();
        channelList.setChannels(channels);
        //Save the complex Preference
        complexPreferences.putObject("RECENTLY_WATCHED_LIST", channelList);
        // The object is written and committed under the same key it was read from.
        complexPreferences.commit();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after a stop that happened while not casting, and only when a channel
        // exists. The first resume after creation does nothing because the flag starts false.
        if (wasStopped && channel != null) {
            wasStopped = false;
            reloadChannel(channel.getPkId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("pause", "called");
    }

    /**
     * Base64-decodes the field and runs the native Crypt on it with the key bytes and the app's
     * package name, signature and security code, then returns the bytes as a string in the
     * platform charset. If reading the package name, signature or security code throws, the
     * Base64-decoded bytes are returned unchanged.
     */
    private String decryptStreamUrl(String encryptedPath) {
        byte[] ciphertextWithoutPrefixAndSuffix = Base64.decode(encryptedPath, Base64.DEFAULT);
        try {
            ciphertextWithoutPrefixAndSuffix = Crypt(ciphertextWithoutPrefixAndSuffix, encryptionKey.getBytes(), 0, AppUtils.getAppPackageName(this), AppUtils.getAppSignature(this), Security.getSecurityCode(this));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new String(ciphertextWithoutPrefixAndSuffix);
    }
    /**
     * Passed to the EPG tab as "playername".
     */
    private String playerName = "exoplayer";

    //This method shows interstitial ad, as per different conditions
    private void showAd() {
        //If we have to show our ad
        if (appSettings.getPlayerScreenAdSelectedAd().equals("ourad")) {
            showOurAd();
        } else if (appSettings.getPlayerScreenAdSelectedAd().equals("adincube")) {
            AdinCube.Interstitial.show(ExoMediaPlayerHTTPActivity.this);
        } else {
            showInterstitialAd(); //show ad of that Account
        }
    }

    //This method shows interstitial ad of that account
    private void showInterstitialAd() {
        // The interstitial is loaded on demand and shown from onAdLoaded. If the load fails,
        // nothing is shown.
        AdRequest adRequest = new AdRequest.Builder().build();
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(appSettings.getInterAd());
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //when ad gets loaded, mark the user as on the player activity and show it
                if (interstitial.isLoaded()) {
                    // The player-screen flag is set again just before the interstitial appears.
                    appSettings.setUserOnPlayerActivity(true);
                    interstitial.show();
                }
            }
        });
    }

    //show our ad in a dialog
    private void showOurAd() {
        // Placeholder and failure images use no_img. The image is cached in memory and on disk,
        // decoded as RGB_565 and faded in over 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated without a parent and later set as the dialog's view.
        View dialogLayout = inflater.inflate(R.layout.our_ad_dialog, null, false);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        ImageButton btnClose = (ImageButton) dialogLayout.findViewById(R.id.btnClose);
        ImageView imgOurAd = (ImageView) dialogLayout.findViewById(R.id.our_ad);
        // The loading callbacks are empty, so a failed load only leaves the failure image in
        // place.
        ImageLoader.getInstance().displayImage("http://media-host.example/app1/our_ad.png", imgOurAd, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }
        });
        // Tapping the ad image opens the link with a VIEW intent while the dialog stays open.
        imgOurAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://media-host.example/app1/our_ad.php")));
            }
        });
        // Close dismisses the dialog. It is the only action in the dialog that does so.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogLayout);

        dialog.show();
    }
}
