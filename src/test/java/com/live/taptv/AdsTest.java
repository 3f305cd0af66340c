/*
 * Checks how both player activities show ads according to the ad_settings preferences, and which
 * screen name the analytics tracker holds. Each test commits its settings first, because the
 * players read them when they open. Then, for each class in PLAYERS, it opens the player through
 * PlayerTest.open and inspects the AdMob banner container, the AdinCube banner and interstitial
 * state, and the app's own ad dialog. AppTestSupport supplies the application, the local API
 * server and the default preferences.
 */
package com.live.taptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.adincube.sdk.AdinCube;
import com.google.android.gms.ads.AdView;
import com.live.taptv.fragments.InfoFragment;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.live.taptv.EpgTest.epgTab;
import static com.live.taptv.PlayerTest.channel;
import static com.live.taptv.PlayerTest.open;
import static com.live.taptv.PlayerTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the players' ads as the stored ad settings say, and their analytics hits. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestSupport {

    /**
     * Every test repeats its checks on both players, so the two must behave alike.
     */
    private static final List<Class<? extends Activity>> PLAYERS = List.of(ExoMediaPlayerHTTPActivity.class, IJKMediaPlayerRTMPActivity.class);

    /**
     * Returns a new editor. Callers chain their puts and end with commit, so the values are
     * written before a player opens.
     */
    private SharedPreferences.Editor adSettings() {
        return app.getSharedPreferences("ad_settings", 0).edit();
    }

    @Test
    public void admobBannerAndAdinCubeInterstitialWhenAPlayerOpens() throws Exception {
        // With an AdMob unit in banner_ad and player_screen_ad set to adincube, opening a player
        // puts an AdView with that unit as the container's first child. The same activity also
        // initialises and shows the AdinCube interstitial.
        adSettings().putString("banner_ad", "ca-app-pub-0000/banner").putString("inter_ad", "ca-app-pub-0000/inter")
                .putString("player_screen_ad", "adincube").putBoolean("player_screen_enabled", true).commit();
        for (Class<? extends Activity> type : PLAYERS) {
            Activity a = open(type, channel("101"), null).get();
            ViewGroup container = (ViewGroup) a.findViewById(R.id.ad_container);
            assertEquals(View.VISIBLE, container.getVisibility());
            assertEquals("ca-app-pub-0000/banner", ((AdView) container.getChildAt(0)).getAdUnitId());
            assertSame(a, AdinCube.Interstitial.getInitActivity());
            assertSame(a, AdinCube.Interstitial.getShownActivity());
            // &cd is the tracker's screen-name field. It can be read here while AppTestSupport's
            // dry run keeps hits from being sent.
            assertEquals("PlayerActivity", ((TVTAP) app).getTracker().get("&cd"));
        }
    }

    @Test
    public void adinCubeBannerByTheSettings() throws Exception {
        // With main_screen_ad set to adincube, the banner loads into the AdinCube bannerView. The
        // AdMob container stays empty even though banner_ad is set.
        adSettings().putString("main_screen_ad", "adincube").putString("banner_ad", "ca-app-pub-0000/banner").commit();
        for (Class<? extends Activity> type : PLAYERS) {
            Activity a = open(type, channel("102"), null).get();
            assertSame(a.findViewById(R.id.bannerView), AdinCube.Banner.getLoadedView());
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.ad_container)).getChildCount());
        }
    }

    @Test
    public void noAdWithoutSettings() throws Exception {
        // With no stored settings, nothing is shown even after playback starts: the container is
        // gone and empty, no AdinCube view or activity is used, and no dialog exists.
        for (Class<? extends Activity> type : PLAYERS) {
            Activity a = open(type, channel("103"), null).get();
            play(a);
            ViewGroup container = (ViewGroup) a.findViewById(R.id.ad_container);
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(0, container.getChildCount());
            assertNotSame(a.findViewById(R.id.bannerView), AdinCube.Banner.getLoadedView());
            assertNotSame(a, AdinCube.Interstitial.getShownActivity());
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void ourAdDialogOpensWithThePlayerAndCloses() throws Exception {
        // With player_screen_ad set to ourad, the app's own dialog appears as the player opens,
        // instead of a network interstitial.
        adSettings().putString("inter_ad", "ca-app-pub-0000/inter").putString("player_screen_ad", "ourad")
                .putBoolean("player_screen_enabled", true).commit();
        for (Class<? extends Activity> type : PLAYERS) {
            Activity a = open(type, channel("104"), null).get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.our_ad).performClick();
            Intent page = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // Only the suffix of the page is checked, since the host part is not set by this test.
            assertTrue(page.getDataString().endsWith("/app1/our_ad.php"));
            dialog.findViewById(R.id.btnClose).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void ourAdDialogOnStopEveryFrequencyChannels() throws Exception {
        // player_ad_position 1 with player_ad_frequency 2 moves the dialog to the moment a player
        // stops, and shows it only for every second channel. The first stop shows nothing and the
        // second shows the dialog.
        adSettings().putString("inter_ad", "ca-app-pub-0000/inter").putString("player_screen_ad", "ourad")
                .putBoolean("player_screen_enabled", true).putInt("player_ad_position", 1).putInt("player_ad_frequency", 2).commit();
        for (Class<? extends Activity> type : PLAYERS) {
            ActivityController<? extends Activity> first = open(type, channel("105"), null);
            first.pause().stop();
            Dialog before = ShadowDialog.getLatestDialog();
            // getLatestDialog may still hold the previous iteration's closed dialog, so a dialog
            // that is not showing is accepted as well as null.
            assertTrue(before == null || !before.isShowing());
            ActivityController<? extends Activity> second = open(type, channel("106"), null);
            second.pause().stop();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // After the dialog shows, channel_play_count is back to 0, so counting restarts. The
            // -1 default would reveal a missing key.
            assertEquals(0, app.getSharedPreferences("ad_settings", 0).getInt("channel_play_count", -1));
            // Closing it here means the next player's iteration starts with no dialog showing.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        }
    }

    @Test
    public void webAdButtonOpensTheStoredLink() throws Exception {
        // Without webview_ad_enabled the EPG tab hides the web ad button. Once it is stored with a
        // link, a newly opened player shows the button, and a click opens exactly that link.
        View tab = epgTab(ExoMediaPlayerHTTPActivity.class, "101", null);
        assertEquals(View.GONE, tab.findViewById(R.id.webview_ad).getVisibility());
        adSettings().putBoolean("webview_ad_enabled", true).putString("webview_ad_link", "http://ads.example/offer").commit();
        tab = epgTab(IJKMediaPlayerRTMPActivity.class, "105", null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.webview_ad).getVisibility());
        tab.findViewById(R.id.webview_ad).performClick();
        Intent page = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals("http://ads.example/offer", page.getDataString());
    }
}
