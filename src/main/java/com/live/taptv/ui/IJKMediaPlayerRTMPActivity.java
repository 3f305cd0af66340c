/*
 * Plays one live channel. The channel and source number arrive in the launching intent, the server
 * is asked for fresh link data for that channel id, each stream field is decrypted through the
 * native Crypt call, and the selected link goes to the embedded video player. The same request
 * runs again after a cast device disconnects or the activity comes back from a stop. A cast
 * connection instead sends the cast links to the remote player. Around playback the activity runs
 * banner and interstitial ads from counters in AdSettings, a fullscreen toggle, overlay controls
 * that hide themselves, previous and next channel navigation over the channel database, and a
 * recently watched list capped at 20 entries.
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
import android.support.v4.view.ViewCompat;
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.BannerView;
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
import com.live.taptv.model.CustomVideoPlayer;
import com.live.taptv.model.StreamOption;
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
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;

public class IJKMediaPlayerRTMPActivity extends AppCompatActivity{
    static {
        System.loadLibrary("compression");
    }

    /**
     * Implemented natively. decryptStream passes the Base64-decoded server bytes, the bytes of
     * cryptKey, flag 0, the package name, the app signature and the security code, and uses the
     * returned bytes as the link text.
     */
    public static native byte[] Crypt(byte[] enc_data, byte[] key, int flag, String packageName, String encValue, int api);



    protected android.support.v7.widget.Toolbar toolbar;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected View rootView;

    /**
     * Defaults to false and nothing in this class sets it, so startPlayback takes its else branch
     * and starts the player directly.
     */
    private boolean useSharedTransition;
    private BannerView bannerView;
    private TextView bufferText;
    private Handler handler = new Handler();
    private AdSettings settings;
    private ContentLoadingProgressBar loader;
    private ImageView playerIcon;
    private SharedPreferences preferences;
    /**
     * Drives both the back key and the home button: while it is true, either one leaves fullscreen
     * instead of closing the activity.
     */
    private boolean isFullscreen = false;
    private boolean isInfoPanelShown = false;
    private boolean isPlaybackAllowed = true;
    private LinearLayout adContainer;
    private FrameLayout container;
    private ImageView refreshButton;
    private LinearLayout errorOverlay;
    private ImageView fullscreenButton;
    private LinearLayout hidableLayout;
    /**
     * Passed unchanged to the EPG fragment in its arguments bundle.
     */
    private String playerName = "exoplayer";
    /**
     * Chooses which stream is played: "1", "2" or "3" map to the first, second or third stream of
     * the fetched channel. Any other value makes the fetch callbacks play nothing.
     */
    private String sourceNumber = "1";
    private Channels channel;
    /**
     * Both are created in setup only when a channel is present. Each time the overlay is shown,
     * the pending run is removed before a new one is posted, so only the most recent timer hides
     * the controls.
     */
    private Handler hideHandler;
    private Runnable hideRunnable;
    private ImageView nextButton;
    private ImageView backButton;
    private TextView moreScaleText;
    private RelativeLayout playerContainer;
    private RelativeLayout mediaController;
    private FrameLayout surfaceContainer;
    CustomVideoPlayer videoPlayer;
    OrientationUtils orientationUtils;
    private boolean wasCastingBefore = false;
    /**
     * Set in onStop when not casting and cleared in onResume. Links are fetched again after every
     * stop, not on the first resume.
     */
    private boolean needsResume = false;
    /**
     * Tracks the cast connection state. onStop reads it so that no local refetch is scheduled
     * while the media is playing on a cast device.
     */
    private boolean isCasting = false;

    private Casty castManager;
    private boolean unusedFlag = false;

    /**
     * Its bytes are the key argument of every Crypt call in decryptStream.
     */
    String cryptKey = "YOUR_CRYPT_KEY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setup, which looks up the theme setting from these preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Reports one screen view per creation, including each restart caused by the next,
        // previous and refresh buttons.
        Tracker t = ((TVTAP) getApplication()).getTracker();
        t.setScreenName("PlayerActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());


        // Must come before setup, because setup binds every view with findViewById.
        setContentView(R.layout.activity_ijk_rtmp_player);

        setup();
    }

    private void setup() {
        settings = new AdSettings(this);
        // Marks the user as on the player screen; onStop sets this back to false.
        settings.setUserOnPlayerActivity(true);
        // Counts channel plays. The activity is recreated for every channel change and refresh, so
        // each of those adds one. onStop compares the count with the ad frequency.
        settings.setChannelPlayCount(settings.getChannelPlayCount() + 1);

        // The interstitial provider is initialised only when it is the selected player-screen ad,
        // which is the case in which showAd calls its show method.
        if (settings.getPlayerScreenAdSelectedAd().equals("adincube")) {
            AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");

            AdinCube.Interstitial.init(this);
        }





        castManager = Casty.create(this).withMiniController();
        // May be null when the intent carries no channel; the check below then shows only a toast.
        channel = getIntent().getParcelableExtra("channel");

        // Falls back to "1", so the first stream is played when no source is given.
        sourceNumber  = getIntent().hasExtra("source_number") ? getIntent().getStringExtra("source_number") : "1";

        // bound before the channel check: onResume, onPause and onDestroy use it either way
        videoPlayer = (CustomVideoPlayer) findViewById(R.id.video_player);
        // Without a channel no other view is bound and nothing is fetched. onResume then skips the
        // refetch, but onPause and onDestroy still call the player.
        if (channel != null) {
            Tracker t = ((TVTAP) getApplication()).getTracker();
            // Send event
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(channel.getCatName())
                    .setAction("View")
                    .setLabel(channel.getChannelName())
                    .build());

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Installs the toolbar as the action bar, so hideActionBar and showActionBar act on
            // it.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);


            tabLayout = (TabLayout) findViewById(R.id.tabs);
            rootView = findViewById(R.id.root);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            hidableLayout = (LinearLayout) findViewById(R.id.hidable);
            errorOverlay = (LinearLayout) findViewById(R.id.error_overlay);
            playerContainer = (RelativeLayout) findViewById(R.id.player_container);
            mediaController = (RelativeLayout) findViewById(R.id.media_controller);
            backButton = (ImageView) findViewById(R.id.back_channel);
            nextButton = (ImageView) findViewById(R.id.next_channel);
            fullscreenButton = (ImageView) findViewById(R.id.btnn_fullscreen);
            refreshButton = (ImageView) findViewById(R.id.btn_refresh);
            adContainer = (LinearLayout) findViewById(R.id.ad_container);
            container = (FrameLayout) findViewById(R.id.container);
            loader = (ContentLoadingProgressBar) findViewById(R.id.loader);
            playerIcon = (ImageView) findViewById(R.id.player_icon);
            bufferText = (TextView) findViewById(R.id.txtbuffer);
            bannerView = (BannerView) findViewById(R.id.bannerView);
            surfaceContainer = (FrameLayout) findViewById(R.id.surface_container);
            moreScaleText = (TextView) findViewById(R.id.moreScale);
            // Hidden until fullscreen; toggleFullscreen shows it on entry and hides it again on
            // exit.
            moreScaleText.setVisibility(View.GONE);


            String s_themeSettings = preferences.getString("s_themeSettings", "");
            // Only the "Teal" setting changes the tab bar colour; any other value, including the
            // empty default, keeps the layout colour.
            if (s_themeSettings.equals("Teal")) {
                tabLayout.setBackgroundColor(Color.parseColor("#008080"));
            }

            // Starts an asynchronous request. The tabs and playback are set up only when its
            // response arrives, so the player stays idle until then.
            fetchChannel(channel.getPkId());
            loadAds();

            hideHandler = new Handler();
            // Hides the channel buttons, action bar and fullscreen button together. It is posted
            // with a 2500 ms delay after playback starts or a tap, and a 3000 ms delay after
            // leaving fullscreen.
            hideRunnable = new Runnable() {
                @Override
                public void run() {

                    nextButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    hideActionBar();
                    fullscreenButton.setVisibility(View.GONE);
                }
            };

            // On connect, the cast links are fetched and the local player is released. On
            // disconnect, the local links are fetched again and playLink restarts local playback.
            castManager.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                @Override
                public void onConnected() {
                    Log.d("Casty", "Connected with Chromecast");
                    isCasting = true;
                    fetchChannelForCast(channel.getPkId());

                }

                @Override
                public void onDisconnected() {
                    Log.d("Casty", "Disconnected from Chromecast");
                    isCasting = false;
                    fetchChannelForPlayback(channel.getPkId());
                }
            });
        } else {
            Toast.makeText(this, "Somthing went wrong. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The banner provider follows the main-screen ad selection, while the interstitial
        // provider follows the player-screen selection in showAd.
        if (settings.getMainScreenAdSelectedAd().equals("adincube")) {
            AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
            AdinCube.Banner.load(bannerView);

        } else {
            // The fallback banner is built only when a banner unit id is set; otherwise no banner
            // view is added.
            if (settings.getBannerAd().length() > 0 && !settings.getBannerAd().equals("")) {
                final AdView adView = new AdView(this);
                adView.setAdUnitId(settings.getBannerAd());
                adView.setAdSize(AdSize.SMART_BANNER);

                // Adding the view goes through the UI thread queue, and the container is made
                // visible right away.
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
        // Position 0 shows the interstitial as soon as the player opens. Position 1 is handled in
        // onStop using the play counter.
        if (settings.getPlayerAdPosition() == 0) {
            if (settings.isPlayerScreenEnabled() && settings.getInterAd().length() > 0 && !settings.getInterAd().equals("")) {
                showAd();
            }
        }

    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(createEpgFragment(), "EPG");
        adapter.addFragment(createRelatedFragment(), "RELATED");
        adapter.addFragment(new FavoritesFragment(), "FAVORITES");
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three tabs alive while swiping, so the EPG and related lists are
        // not rebuilt.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * The EPG tab receives the refreshed channel, because setupViewPager only runs after the fetch
     * succeeds.
     */
    private Fragment createEpgFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("channel", channel);
        bundle.putString("playername", playerName);
        bundle.putString("source_number", sourceNumber);

        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void hideActionBar() {
        getSupportActionBar().hide();
    }



    private void showActionBar() {
        getSupportActionBar().show();
    }

    private Fragment createRelatedFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("channel", channel);

        RelatedChannelsFragment fragment = new RelatedChannelsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast route button and player menu are added only when the cast option is enabled.
        // Returning true still shows the menu, which is then empty.
        if (settings.isChromecastOptionEnabled()) {
            castManager.addMediaRouteMenuItem(menu);
            getMenuInflater().inflate(R.menu.player_menu, menu);
        }
        return true;
    }

    public void hideInfoPanel() {
        // The slide-down animation starts before the container is hidden, so the panel is seen
        // leaving.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        container.startAnimation(animation);
        container.setVisibility(View.GONE);
        isInfoPanelShown = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Home leaves fullscreen first and closes the activity only from the normal layout.
            // The break falls through to the superclass, whose result is returned.
            case android.R.id.home:
                if (isFullscreen) {
                    toggleFullscreen();
                } else {
                    finish();
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Fullscreen is checked first, then the info panel, so one press only undoes the innermost
        // state.
        if (isFullscreen) {

            toggleFullscreen();
        } else if (isInfoPanelShown) {
            hideInfoPanel();
        } else {
            super.onBackPressed();
        }
    }

    private void toggleFullscreen() {

        // Entering fullscreen hides the tabs area and both ads, sets the window fullscreen flag,
        // locks the screen to landscape on the sensor and lets the player container fill the
        // parent. The player's own window fullscreen mode is then started.
        if (!isFullscreen) {
            isFullscreen = true;
            hidableLayout.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
            moreScaleText.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            playerContainer.setLayoutParams(params);
            fullscreenButton.setBackgroundResource(R.drawable.ic_action_restore);
            // Keeps the controller above the resized player container so its buttons stay
            // tappable.
            mediaController.bringToFront();
            videoPlayer.startWindowFullscreen(this, false, false);
            backButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

        } else {

            // Leaving fullscreen restores the hidden views and the action bar, and restarts the
            // 3000 ms auto-hide. It clears the fullscreen flag, forces portrait and sets the
            // container height back to player_height, before returning the player from window
            // fullscreen.
            isFullscreen = false;
            hidableLayout.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);
            moreScaleText.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

            showActionBar();

            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, 3000);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.player_height));
            playerContainer.setLayoutParams(params);
            fullscreenButton.setBackgroundResource(R.drawable.ic_action_full);
            mediaController.bringToFront();
            // orientationUtils is null until playLink has run once, hence the check.
            if (orientationUtils != null) {
                orientationUtils.backToProtVideo();
            }
            StandardGSYVideoPlayer.backFromWindowFull(this);
            backButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);

        }

    }


    public void playLink(final String link) {

        // Builds a two-item playlist with the channel link first and a fixed entry after it. The
        // true and "" arguments are passed to setUpPlaylist unchanged.
        StreamOption videoModel = new StreamOption("", link);
        StreamOption videoModel2 = new StreamOption("", "http://9890.vod.myqcloud.com/9890_4e292f9a3dd011e6b4078980237cc3d3.f30.mp4");



        List<StreamOption> videoUrls = new ArrayList<>();
        videoUrls.add(videoModel);
        videoUrls.add(videoModel2);


        videoPlayer.setUpPlaylist(videoUrls, true,"");
        // playLink runs again after a cast disconnect or a resume. Releasing the earlier
        // OrientationUtils first keeps only one orientation listener attached to the player.
        if (orientationUtils != null)
        orientationUtils.releaseListener();
        orientationUtils = new OrientationUtils(this, videoPlayer);


        videoPlayer.setIsTouchWiget(true);


        backButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);


        // The auto-hide is rescheduled after playback starts, so the buttons shown just above
        // disappear 2500 ms later.
        startPlayback();
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 2500);


        // The position in the channel database is kept in settings as the favourite index and
        // wraps forward. For example, with 5 channels an index of 4 becomes 5, which is at least
        // 5, so it is reset to 0. The activity is then restarted through its own intent with that
        // channel, which keeps the current source number.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelDatabaseHelper db = new ChannelDatabaseHelper(IJKMediaPlayerRTMPActivity.this);
                // An empty database makes the button do nothing.
                if (db.getAllChannels().size() > 0) {
                    int nextChannel = settings.getFavVal();

                    nextChannel = nextChannel + 1;
                    if (nextChannel >= db.getAllChannels().size()) {
                        nextChannel = 0;

                        settings.setFavVal(nextChannel);

                    } else {
                        settings.setFavVal(nextChannel);
                    }
                    finish();
                    startActivity(getIntent().putExtra("channel", db.getAllChannels().get(nextChannel)));

                }

            }
        });


        // Steps backward with a wrap: with 5 channels an index of 0 becomes -1, which is reset to
        // 4. The restart follows the same path as the next button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelDatabaseHelper db = new ChannelDatabaseHelper(IJKMediaPlayerRTMPActivity.this);
                if (db.getAllChannels().size() > 0) {
                    int preChannel = settings.getFavVal();

                    preChannel = preChannel - 1;
                    if (preChannel < 0) {
                        preChannel = db.getAllChannels().size() - 1;
                        settings.setFavVal(preChannel);

                    } else {
                        settings.setFavVal(preChannel);
                    }
                    finish();
                    startActivity(getIntent().putExtra("channel", db.getAllChannels().get(preChannel)));

                }

            }

        });

        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                toggleFullscreen();

            }
        });

        // Tapping the video toggles the overlay. The next button's visibility stands in for the
        // overlay state, and showing the overlay again restarts the 2500 ms hide timer.
        surfaceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("OnTouchListener", "Hello");
                if (nextButton.getVisibility() == View.VISIBLE) {
                    nextButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    hideActionBar();

                    fullscreenButton.setVisibility(View.GONE);
                } else {
                    fullscreenButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    showActionBar();

                    hideHandler.removeCallbacks(hideRunnable);
                    hideHandler.postDelayed(hideRunnable, 2500);
                }

            }
        });



        // Reloads the current channel by restarting the activity with the same intent. setup runs
        // again, so the play count rises by one.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                settings.setUserOnPlayerActivity(true);
                finish();
                startActivity(getIntent().putExtra("channel", channel));
            }
        });


    }

    private void fetchChannel(String channelId) {

        // The username comes from settings.getValue and goes with the channel id as POST
        // parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", settings.getValue());
        params.put("channel_id", channelId);

        try {

            // The first argument is built by the native TokenURL from the app signature and then
            // passed through Security.decodeToken. The request address comes from
            // AppUtils.buildRequestUrl with the channel id after "-1".
            NetworkManager.getInstance(this).postRequest(Security.decodeToken(TokenURL(AppUtils.getAppSignature(this))), AppUtils.buildRequestUrl(IJKMediaPlayerRTMPActivity.this, "http://streams.example/app1/index_new.php?case=get_valid_link_revision", "-1" + channelId), params, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Boolean isSuccess, JSONObject json) {

                    // A null result is reported as no connection and false as a general failure.
                    // Only true goes on to parse the body.
                    if (isSuccess != null) {
                        if (isSuccess) {
                            try {
                                int success = json.getInt("success");
                                if (success > 0) {
                                    // Only the first element of msg.channel is used. A missing
                                    // key, including any of the stream fields below, throws
                                    // JSONException and is shown as the not-authorised message.
                                    JSONObject jobj = json.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);

                                    // Replaces the intent's channel with the server copy. The
                                    // encrypted stream fields are decrypted here, and rtmp_stream1
                                    // becomes the value that getRtmpStream returns.
                                    channel = new Channels(
                                            jobj.getString("pk_id"),
                                            jobj.getString("channel_name"),
                                            jobj.getString("img"),
                                            decryptStream(jobj.getString("http_stream")),
                                            decryptStream(jobj.getString("http_stream2")),
                                            decryptStream(jobj.getString("http_stream3")),
                                            decryptStream(jobj.getString("rtmp_stream1")),
                                            jobj.getString("cat_id"),
                                            jobj.getString("cat_name"),
                                            jobj.getString("country")

                                    );





                                    channel.setRtmpStream2(decryptStream(jobj.getString("rtmp_stream2")));
                                    channel.setRtmpStream3(decryptStream(jobj.getString("rtmp_stream3")));
                                    channel.setLinktoplay(jobj.getString("link_to_play"));


                                    // Only this first fetch records the channel as recently
                                    // watched and builds the tabs. The playback and cast refetches
                                    // leave both alone.
                                    saveRecentlyWatched(channel);

                                    setupViewPager(viewPager);
                                    tabLayout.setupWithViewPager(viewPager);

                                    // The source number picks which decrypted stream playLink
                                    // receives.
                                    if(sourceNumber.equals("1")){

                                        playLink(channel.getRtmpStream());
                                    }else if(sourceNumber.equals("2")){
                                        playLink(channel.getRtmpStream2());
                                    }else if(sourceNumber.equals("3")){
                                        playLink(channel.getRtmpStream3());
                                    }



                                } else {
                                    AppUtils.showMessage(rootView, "No Channel to against this id!");
                                }
                            } catch (JSONException e) {
                                Log.i("Error", e.toString());
                                AppUtils.showMessage(rootView, "Not Authorized user. Please contact at contact@streams.example");
                            }
                        } else {

                            AppUtils.showMessage(rootView, "Somthing went wrong. Please try again.");
                        }
                    } else {
                        AppUtils.showMessage(rootView, "No Internet.");
                    }


                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as fetchChannel, used after a cast disconnect and after a resume. It
     * only refreshes the channel and restarts local playback, and its handler catches every
     * Exception, which includes decryption errors.
     */
    private void fetchChannelForPlayback(String channelId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", settings.getValue());
        params.put("channel_id", channelId);
        try {
            NetworkManager.getInstance(this).postRequest(Security.decodeToken(TokenURL(AppUtils.getAppSignature(this))), AppUtils.buildRequestUrl(IJKMediaPlayerRTMPActivity.this, "http://streams.example/app1/index_new.php?case=get_valid_link_revision", "-1" + channelId), params, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Boolean isSuccess, JSONObject json) {

                    if (isSuccess != null) {
                        if (isSuccess) {
                            try {
                                int success = json.getInt("success");
                                if (success > 0) {
                                    JSONObject jobj = json.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);

                                    channel = new Channels(
                                            jobj.getString("pk_id"),
                                            jobj.getString("channel_name"),
                                            jobj.getString("img"),
                                            decryptStream(jobj.getString("http_stream")),
                                            decryptStream(jobj.getString("http_stream2")),
                                            decryptStream(jobj.getString("http_stream3")),
                                            decryptStream(jobj.getString("rtmp_stream1")),
                                            jobj.getString("cat_id"),
                                            jobj.getString("cat_name"),
                                            jobj.getString("country")


                                    );

                                    channel.setRtmpStream2(decryptStream(jobj.getString("rtmp_stream2")));
                                    channel.setRtmpStream3(decryptStream(jobj.getString("rtmp_stream3")));
                                    channel.setLinktoplay(jobj.getString("link_to_play"));

                                    if(sourceNumber.equals("1")){

                                        playLink(channel.getRtmpStream());
                                    }else if(sourceNumber.equals("2")){
                                        playLink(channel.getRtmpStream2());
                                    }else if(sourceNumber.equals("3")){
                                        playLink(channel.getRtmpStream3());
                                    }


                                } else {
                                    AppUtils.showMessage(rootView, "No Channel to against this id!");
                                }
                            } catch (Exception e) {
                                Log.i("Error", e.toString());
                                AppUtils.showMessage(rootView, "Not Authorized user. Please contact at contact@streams.example");
                            }
                        } else {

                            AppUtils.showMessage(rootView, "Somthing went wrong. Please try again.");
                        }
                    } else {
                        AppUtils.showMessage(rootView, "No Internet.");
                    }

                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request, but the rtmp fields of the channel are filled from the
     * chrome_cast_link fields. Until another fetch replaces it, the channel therefore holds cast
     * links, and link_to_play is not set.
     */
    private void fetchChannelForCast(String channelId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", settings.getValue());
        params.put("channel_id", channelId);
        try {
            NetworkManager.getInstance(this).postRequest(Security.decodeToken(TokenURL(AppUtils.getAppSignature(this))), AppUtils.buildRequestUrl(IJKMediaPlayerRTMPActivity.this, "http://streams.example/app1/index_new.php?case=get_valid_link_revision", "-1" + channelId), params, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Boolean isSuccess, JSONObject json) {

                    if (isSuccess != null) {
                        if (isSuccess) {
                            try {
                                int success = json.getInt("success");
                                if (success > 0) {
                                    JSONObject jobj = json.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);

                                    channel = new Channels(
                                            jobj.getString("pk_id"),
                                            jobj.getString("channel_name"),
                                            jobj.getString("img"),
                                            decryptStream(jobj.getString("http_stream")),
                                            decryptStream(jobj.getString("http_stream2")),
                                            decryptStream(jobj.getString("http_stream3")),
                                            decryptStream(jobj.getString("chrome_cast_link1")),
                                            jobj.getString("cat_id"),
                                            jobj.getString("cat_name"),
                                            jobj.getString("country")


                                    );

                                    channel.setRtmpStream2(decryptStream(jobj.getString("chrome_cast_link2")));
                                    channel.setRtmpStream3(decryptStream(jobj.getString("chrome_cast_link3")));

                                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, channel.getChannelName());
                                    mediaMetadata.addImage(new WebImage(Uri.parse("http://streams.example/app1/chromecast.png")));
                                    mediaMetadata.addImage(new WebImage(Uri.parse("http://streams.example/app1/chromecast.png")));


                                    showActionBar();
                                    // Local playback is stopped before the remote player is
                                    // loaded, so the stream does not play in two places.
                                    videoPlayer.release();

                                    // The source number picks which cast link is loaded. Stream
                                    // type 1, content type "video/mp4" and media type 2 are passed
                                    // to the builder as is.
                                    if(sourceNumber.equals("1")){

                                        MediaData mediaInfo = new MediaData.Builder(channel.getRtmpStream())
                                                .setStreamType(1)
                                                .setContentType("video/mp4")
                                                .setMediaType(2)
                                                .setTitle(channel.getChannelName())
                                                .addPhotoUrl("http://streams.example/app1/chromecast.png")
                                                .build();

                                        castManager.getPlayer().loadMediaAndPlay(mediaInfo);
                                    }else if(sourceNumber.equals("2")){
                                        MediaData mediaInfo = new MediaData.Builder(channel.getRtmpStream2())
                                                .setStreamType(1)
                                                .setContentType("video/mp4")
                                                .setMediaType(2)
                                                .setTitle(channel.getChannelName())
                                                .addPhotoUrl("http://streams.example/app1/chromecast.png")
                                                .build();

                                        castManager.getPlayer().loadMediaAndPlay(mediaInfo);
                                    }else if(sourceNumber.equals("3")){
                                        MediaData mediaInfo = new MediaData.Builder(channel.getRtmpStream3())
                                                .setStreamType(1)
                                                .setContentType("video/mp4")
                                                .setMediaType(2)
                                                .setTitle(channel.getChannelName())
                                                .addPhotoUrl("http://streams.example/app1/chromecast.png")
                                                .build();

                                        castManager.getPlayer().loadMediaAndPlay(mediaInfo);
                                    }


                                } else {
                                    AppUtils.showMessage(rootView, "No Channel to against this id!");
                                }
                            } catch (Exception e) {
                                Log.i("Error", e.toString());
                                AppUtils.showMessage(rootView, "Not Authorized user. Please contact at contact@streams.example");
                            }
                        } else {

                            AppUtils.showMessage(rootView, "Somthing went wrong. Please try again.");
                        }
                    } else {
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
        // The analytics start report comes before the superclass call, and the stop report comes
        // after it in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Cleared on every stop. An interstitial shown from showInterstitialAd sets it back to
        // true when the ad loads.
        settings.setUserOnPlayerActivity(false);

        // With position 1 the interstitial waits until the play count reaches the frequency. With
        // a frequency of 3, the third play's stop finds a count of 3, resets it to 0 and shows the
        // ad.
        if (settings.getPlayerAdPosition() == 1 && settings.getChannelPlayCount() >= settings.getPlayerAdFrequency()) {
            settings.setChannelPlayCount(0);
            if (settings.isPlayerScreenEnabled() && settings.getInterAd().length() > 0 && !settings.getInterAd().equals("")) {
                showAd();
            }
        }


        // Marks the stream for a refetch on the next resume. This skips cast sessions, where the
        // remote player keeps the media.
        if(!isCasting){
            needsResume = true;
        }

        Log.d("stopcalled","stop");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // videoPlayer is bound in setup even without a channel, so it can be released here
        // unconditionally.
        videoPlayer.release();
        if (orientationUtils != null)
        orientationUtils.releaseListener();
    }


    /**
     * Keeps at most 20 channels, with the newest last. A full list first drops its oldest entry at
     * index 0, and an earlier entry with the same channel name is removed, so a replayed channel
     * moves to the end. The result is always true.
     */
    private boolean saveRecentlyWatched(Channels channel) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref", MODE_PRIVATE);
        ChannelList channels_list = complexPreferences.getObject("RECENTLY_WATCHED_LIST", ChannelList.class);
        List<Channels> channels = new ArrayList<Channels>();

        if (channels_list != null) {
            channels = channels_list.getChannels();
            // For example, a stored list of 20 drops one entry to 19 and reaches 20 again after
            // the append below, so the cap holds.
            if (channels.size() >= 20) {
                channels.remove(0);
            }

            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getChannelName().equals(channel.getChannelName())) {
                    channels.remove(i);
                }
            }

        }

        channels.add(channel);

        // A new ChannelList wraps the edited list before it is stored and committed under the same
        // key.
        channels_list = new ChannelList();
        channels_list.setChannels(channels);

        complexPreferences.putObject("RECENTLY_WATCHED_LIST", channels_list);
        complexPreferences.commit();

        return true;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Fetches fresh links after a stop, since the decrypted links from the earlier fetch are
        // replaced by a new server reply. needsResume is cleared first, so one stop causes only
        // one refetch.
        if(needsResume && channel != null){
            needsResume = false;
            fetchChannelForPlayback(channel.getPkId());
        }

        Log.d("videoresume","resume");
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the embedded player; onResume resumes it through onVideoResume.
        videoPlayer.onVideoPause();
    }

    private void startPlayback() {
        // On API 21 and later, with the flag set, this branch postpones the enter transition, tags
        // the player view and releases the transition. Otherwise playback starts directly.
        if (useSharedTransition && Build.VERSION.SDK_INT >= 21) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, "IMG_TRANSITION");
            startPostponedEnterTransition();

        } else {


            videoPlayer.startPlayLogic();

        }


    }

    /**
     * A string that is not valid Base64 throws IllegalArgumentException from Base64.decode, which
     * reaches the caller's handler. If the signature or security code lookup throws, the
     * Base64-decoded bytes are returned as they are. The text is built with the platform default
     * charset.
     */
    private String decryptStream(String enc) {
        // Base64-decode, then decrypt natively
        byte[] data = Base64.decode(enc, Base64.DEFAULT);

        try {
            data = Crypt(data, cryptKey.getBytes(), 0, AppUtils.getAppPackageName(this), AppUtils.getAppSignature(this), Security.getSecurityCode(this));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new String(data);
    }



    private void showAd() {
        // "ourad" shows the in-app dialog and "adincube" shows that provider's interstitial. Any
        // other value falls back to a Google Mobile Ads interstitial using the inter ad unit id.
        if (settings.getPlayerScreenAdSelectedAd().equals("ourad")) {
            showOwnAd();
        } else if (settings.getPlayerScreenAdSelectedAd().equals("adincube")) {
            AdinCube.Interstitial.show(this);
        } else {
            showInterstitialAd();
        }
    }

    private void showOwnAd() {

        // The image is cached in memory and on disk, decoded as RGB_565 and faded in over 300 ms.
        // The no_img drawable shows while it loads and when it fails.
        final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_img).showImageOnFail(R.drawable.no_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();


        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.our_ad_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        ImageButton btnClose = (ImageButton) dialogLayout.findViewById(R.id.btnClose);
        ImageView img_our_ad = (ImageView) dialogLayout.findViewById(R.id.our_ad);
        // All three loading callbacks are empty, so the dialog opens at once and shows the
        // placeholder until the image arrives.
        ImageLoader.getInstance().displayImage("http://streams.example/app1/our_ad.png", img_our_ad, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }
        });


        // A tap on the image opens the ad page through an ACTION_VIEW intent; the dialog stays
        // open until the close button is pressed.
        img_our_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://streams.example/app1/our_ad.php")));
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogLayout);
        dialog.show();
    }

    /**
     * Implemented natively. The fetch methods pass it the result of AppUtils.getAppSignature and
     * hand its output to Security.decodeToken.
     */
    public static native String TokenURL(String getPackageName);



    private void showInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // A new InterstitialAd is created on every call, and it lives only as long as this
        // listener.
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(settings.getInterAd());

        // Load ads into Interstitial Ads
        interstitial.loadAd(adRequest);
        // The listener is attached right after loadAd and shows the ad once it has loaded. It sets
        // the player-screen flag back to true, which onStop had cleared just before showing the
        // ad.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {

                    settings.setUserOnPlayerActivity(true);
                    interstitial.show();


                }
            }
        });
    }

}
