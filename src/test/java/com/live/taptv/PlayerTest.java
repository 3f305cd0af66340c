/*
 * Robolectric tests of the two player activities: one plays through ExoPlayer's
 * SimpleExoPlayerView, the other through CustomVideoPlayer. Each test opens a player with an
 * intent carrying a Channels extra and an optional source number, then play() waits until the
 * server's answer has given the player view a link. link() reads that link from whichever of the
 * two views the layout has, so the same helpers serve both activities. Tests also set or read
 * shared state outside the activity: the server address preference, the favourites database, and
 * the recently watched list kept in ComplexPreferences.
 */
package com.live.taptv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.live.taptv.model.ChannelList;
import com.live.taptv.model.Channels;
import com.live.taptv.model.CustomVideoPlayer;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;
import com.live.taptv.utils.ChannelDatabaseHelper;
import com.live.taptv.utils.ComplexPreferences;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pl.droidsonroids.casty.Casty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 (ExoMediaPlayerHTTPActivity), J10 (IJKMediaPlayerRTMPActivity) and J13 (CustomVideoPlayer). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestSupport {

    /** A channel as a list row hands it to a player: the id matters, the server gives the rest. */
    static Channels channel(String id) {
        Channels c = new Channels(id, "Channel " + id, id + ".png", "", "", "", "", "1", "Sports", "UK");
        c.setLinktoplay("0");
        return c;
    }

    /**
     * The source_number extra is added only for a non-null source, which lets tests cover the
     * player's default. setup() returns the activity already resumed.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> player, Channels channel, String source) {
        Intent intent = new Intent().putExtra("channel", channel);
        if (source != null) intent.putExtra("source_number", source);
        return Robolectric.buildActivity(player, intent).setup();
    }

    /** Starts the player and waits until the server's answer has reached its player view; returns the link played. */
    static String play(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return link(a) != null;
            }
        });
        return link(a);
    }

    /**
     * If simple_player exists, this returns null until the SimpleExoPlayer has been created, which
     * is what play() waits on. Otherwise the activity must have a video_player view, or the cast
     * throws.
     */
    static String link(Activity a) {
        View v = a.findViewById(R.id.simple_player);
        if (v != null) {
            SimpleExoPlayer p = ((SimpleExoPlayerView) v).getPlayer();
            return p == null ? null : p.getMediaUri().toString();
        }
        return ((CustomVideoPlayer) a.findViewById(R.id.video_player)).getPlayUrl();
    }

    /**
     * Waits for any snackbar, then returns its text, so the caller checks the message itself.
     */
    static String snackbar(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return snackbarText(a) != null;
            }
        });
        return snackbarText(a);
    }

    static List<String> tabTitles(Activity a) {
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /**
     * commit() writes synchronously, so a player opened right after reads the new address.
     */
    void useServer(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("s_serverUrl", url).commit();
    }

    private List<String> recentlyWatched() {
        List<String> names = new ArrayList<>();
        // The list is read from the "mypref" preferences under RECENTLY_WATCHED_LIST, and its
        // names are kept in stored order.
        ChannelList list = ComplexPreferences.getComplexPreferences(app, "mypref", 0).getObject("RECENTLY_WATCHED_LIST", ChannelList.class);
        for (Channels c : list.getChannels()) names.add(c.getChannelName());
        return names;
    }

    /**
     * For example, stream("101-1") gives the server's base URL followed by "/streams/101-1.m3u8".
     */
    private String stream(String name) {
        return server.getBaseUrl() + "/streams/" + name + ".m3u8";
    }

    @Test
    public void exoPlaysTheDecodedHttpLinkOfEachSource() throws Exception {
        for (String source : new String[]{"1", "2", "3"}) {
            Activity a = open(ExoMediaPlayerHTTPActivity.class, channel("101"), source).get();
            // Each source number selects its own stream: sources 1, 2 and 3 of channel 101 play
            // "101-1", "101-2" and "101-3".
            assertEquals(stream("101-" + source), play(a));
            assertEquals(List.of("EPG", "RELATED", "FAVORITES"), tabTitles(a));
        }
        // Three plays of the same channel leave a single entry in the recently watched list.
        assertEquals("watched once, kept once", List.of("Sky Sports Main Event"), recentlyWatched());
    }

    @Test
    public void ijkPlaysTheDecodedRtmpLinkOfEachSource() throws Exception {
        for (String source : new String[]{"1", "2", "3"}) {
            Activity a = open(IJKMediaPlayerRTMPActivity.class, channel("107"), source).get();
            // RTMP streams put an "r" before the source number, so channel 107 with source 2 plays
            // "107-r2".
            assertEquals(stream("107-r" + source), play(a));
            assertEquals(List.of("EPG", "RELATED", "FAVORITES"), tabTitles(a));
        }
        Activity a = open(IJKMediaPlayerRTMPActivity.class, channel("102"), null).get();
        // Opened without a source extra, the player uses source 1, as the "102-r1" stream shows.
        assertEquals(stream("102-r1"), play(a));
        // Entries follow play order, 107's name before 102's, and 107 appears once despite three
        // plays.
        assertEquals(List.of("NHL Network", "ESPN"), recentlyWatched());
    }

    @Test
    public void exoControlsPlayPauseAndShowOnTouch() throws Exception {
        Activity a = open(ExoMediaPlayerHTTPActivity.class, channel("103"), null).get();
        play(a);
        final View controller = a.findViewById(R.id.media_controller);
        // The controls start hidden once playback begins; the toggles below only act on a player
        // already marked to play.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return controller.getVisibility() == View.GONE;
            }
        });
        SimpleExoPlayer player = ((SimpleExoPlayerView) a.findViewById(R.id.simple_player)).getPlayer();
        assertTrue(player.getPlayWhenReady());
        a.findViewById(R.id.btn_playpause).performClick();
        assertFalse(player.getPlayWhenReady());
        a.findViewById(R.id.btn_playpause).performClick();
        assertTrue(player.getPlayWhenReady());

        // A single ACTION_DOWN is enough to show the controls and the next-channel button.
        a.findViewById(R.id.simple_player).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.next_channel).getVisibility());
        // Five seconds of idle time hide the controls again, so the auto-hide delay is at most
        // that long.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, controller.getVisibility());

        // Refresh finishes this activity and starts a new one of the same class. The extra it
        // passes carries the server's name for the channel, not the "Channel 103" this test built.
        a.findViewById(R.id.btn_refresh).performClick();
        assertTrue(a.isFinishing());
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(ExoMediaPlayerHTTPActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("BBC News", ((Channels) again.getParcelableExtra("channel")).getChannelName());
    }

    @Test
    public void ijkControlsShowOnTouch() throws Exception {
        Activity a = open(IJKMediaPlayerRTMPActivity.class, channel("104"), null).get();
        play(a);
        View next = a.findViewById(R.id.next_channel);
        assertEquals(View.VISIBLE, next.getVisibility());
        // On this player the next-channel button hides by itself within three seconds, and each
        // tap on the surface toggles it.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, next.getVisibility());
        a.findViewById(R.id.surface_container).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnn_fullscreen).getVisibility());
        a.findViewById(R.id.surface_container).performClick();
        assertEquals(View.GONE, next.getVisibility());
    }

    @Test
    public void fullscreenOnAndOff() throws Exception {
        Activity exo = open(ExoMediaPlayerHTTPActivity.class, channel("101"), null).get();
        play(exo);
        exo.findViewById(R.id.btn_fullscreen).performClick();
        // Fullscreen hides the hidable part of the layout and asks for sensor landscape; btn_tilt
        // then switches between portrait and landscape.
        assertEquals(View.GONE, exo.findViewById(R.id.hidable).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, exo.getRequestedOrientation());
        exo.findViewById(R.id.btn_tilt).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, exo.getRequestedOrientation());
        exo.findViewById(R.id.btn_tilt).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, exo.getRequestedOrientation());
        // The first back press only leaves fullscreen and restores portrait; the activity keeps
        // running.
        exo.onBackPressed();
        assertEquals(View.VISIBLE, exo.findViewById(R.id.hidable).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, exo.getRequestedOrientation());
        assertFalse(exo.isFinishing());

        Activity ijk = open(IJKMediaPlayerRTMPActivity.class, channel("105"), null).get();
        play(ijk);
        ViewGroup content = (ViewGroup) ijk.findViewById(android.R.id.content);
        ijk.findViewById(R.id.btnn_fullscreen).performClick();
        assertEquals(View.GONE, ijk.findViewById(R.id.hidable).getVisibility());
        // This player's fullscreen adds a CustomVideoPlayer as the last child of the content view,
        // and the first back press removes it.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof CustomVideoPlayer);
        ijk.onBackPressed();
        assertEquals(View.VISIBLE, ijk.findViewById(R.id.hidable).getVisibility());
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof CustomVideoPlayer);
        // Only the second back press, with fullscreen already closed, finishes the activity.
        ijk.onBackPressed();
        assertTrue(ijk.isFinishing());
    }

    @Test
    public void nextAndPreviousFavouriteWrapAround() throws Exception {
        ChannelDatabaseHelper db = new ChannelDatabaseHelper(app);
        for (Class<? extends Activity> type : List.of(ExoMediaPlayerHTTPActivity.class, IJKMediaPlayerRTMPActivity.class)) {
            Activity a = open(type, channel("103"), null).get();
            play(a);
            // The favourites are cleared after the player has opened, so the click below only sees
            // an empty list if the player reads the database at click time.
            for (Channels f : db.getAllChannels()) db.deleteChannel(f.getPkId());
            a.findViewById(R.id.next_channel).performClick();
            assertNull("no favourites, no change", shadowOf(a).getNextStartedActivity());
            db.addChannel(channel("101"));
            db.addChannel(channel("104"));
            // The same activity is clicked each time, so it keeps a position in the two-entry
            // favourites list that wraps in both directions. Next gives 104 and then wraps to 101;
            // back wraps to 104 and then gives 101.
            assertEquals("104", nextChannel(a, R.id.next_channel));
            assertEquals("101", nextChannel(a, R.id.next_channel));
            assertEquals("104", nextChannel(a, R.id.back_channel));
            assertEquals("101", nextChannel(a, R.id.back_channel));
            // Switching channel finishes the current player, since each switch starts a new
            // activity.
            assertTrue(a.isFinishing());
        }
    }

    private static String nextChannel(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // Switching channel must start the same player class, not the other one.
        assertEquals(a.getClass().getName(), started.getComponent().getClassName());
        return ((Channels) started.getParcelableExtra("channel")).getPkId();
    }

    @Test
    public void unknownChannelAndNoServerAreReported() throws Exception {
        for (Class<? extends Activity> type : List.of(ExoMediaPlayerHTTPActivity.class, IJKMediaPlayerRTMPActivity.class)) {
            // Id 999 gets an answer from the server naming no channel, which is reported in a
            // snackbar.
            assertEquals("No Channel to against this id!", snackbar(open(type, channel("999"), null).get()));
        }
        useServer(deadServerUrl());
        for (Class<? extends Activity> type : List.of(ExoMediaPlayerHTTPActivity.class, IJKMediaPlayerRTMPActivity.class)) {
            // With nothing listening at the server address, both players report the failed request
            // in a snackbar.
            assertEquals("No Internet.", snackbar(open(type, channel("101"), null).get()));
        }
        // started without a channel: a toast, and the screen survives its lifecycle
        for (Class<? extends Activity> type : List.of(ExoMediaPlayerHTTPActivity.class, IJKMediaPlayerRTMPActivity.class)) {
            Robolectric.buildActivity(type, new Intent()).setup().pause().stop().start().resume().pause().stop().destroy();
            assertEquals("Somthing went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void exoAsksTheServerAgainWhenThePlayerFails() throws Exception {
        // ESPN has no third source ("dummytext"): the player fails and the channel is reloaded once;
        // the reloaded stream failing again is reported, not reloaded over and over
        final ActivityController<ExoMediaPlayerHTTPActivity> c = open(ExoMediaPlayerHTTPActivity.class, channel("102"), "3");
        // The view is kept so that later getPlayer() calls compare players on the same view after
        // reloads.
        final SimpleExoPlayerView view = (SimpleExoPlayerView) c.get().findViewById(R.id.simple_player);
        assertEquals("Somthing went wrong. Please try again.", snackbar(c.get()));
        final SimpleExoPlayer second = view.getPlayer();
        // After the failed source the channel is reloaded once, and the new player holds the
        // server's raw third-source text as its URI.
        assertEquals("dummytext", second.getMediaUri().toString());
        Thread.sleep(500);
        // Sleeping in real time and then draining the main looper gives a further reload every
        // chance to replace the player; the assertSame shows none did.
        shadowOf(c.get().getMainLooper()).idle();
        assertSame(second, view.getPlayer());

        // back from the background with no server: the reload fails, play/pause has no player to act on
        c.pause().stop();
        useServer(deadServerUrl());
        // Resuming requests the channel again, which is how the dead address turns into the
        // snackbar awaited below.
        c.start().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "No Internet.".equals(snackbarText(c.get()));
            }
        });
        // After the failed reload the activity has no player, so the play/pause click that follows
        // must cope with a null player.
        assertNull(ReflectionHelpers.getField(c.get(), "player"));
        c.get().findViewById(R.id.btn_playpause).performClick();
        c.destroy();
    }

    @Test
    public void castsTheChosenSourceWhenConnected() throws Exception {
        // The cast preference is set before any player opens, so both players offer the Cast menu
        // item.
        app.getSharedPreferences("ad_settings", 0).edit().putBoolean("chromecast_enabled", true).commit();
        String[][] cases = {{"101", "2"}, {"104", "3"}};
        for (String[] k : cases) {
            // The activity class is chosen by channel id: 101 with source 2 on the Exo player, 104
            // with source 3 on the IJK player.
            Class<? extends Activity> type = k[0].equals("101") ? ExoMediaPlayerHTTPActivity.class : IJKMediaPlayerRTMPActivity.class;
            Activity a = open(type, channel(k[0]), k[1]).get();
            String played = play(a);
            final Casty casty = ReflectionHelpers.getField(a, "castManager");
            Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
            int cast = -1;
            // The cast item is found by its title; if none matches, cast stays -1 and the click
            // does nothing.
            for (int i = 0; i < menu.size(); i++) if ("Cast".contentEquals(menu.getItem(i).getTitle())) cast = menu.getItem(i).getItemId();
            menu.performIdentifierAction(cast, 0);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return casty.getPlayer().getMediaData() != null;
                }
            });
            // The cast link is the "-c" stream of the chosen source, for example "101-c2" for
            // channel 101 with source 2, distinct from the played link.
            assertEquals(stream(k[0] + "-c" + k[1]), casty.getPlayer().getMediaData().getUrl());
            final View exoView = a.findViewById(R.id.simple_player);
            // Only the Exo layout has simple_player; while casting it is hidden, so the IJK case
            // skips this check.
            if (exoView != null) assertEquals(View.GONE, exoView.getVisibility());
            // The second click on Cast stops casting, after which the local view is shown again
            // and keeps the link it played before.
            menu.performIdentifierAction(cast, 0);
            if (exoView != null) {
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return exoView.getVisibility() == View.VISIBLE;
                    }
                });
            }
            assertEquals(played, link(a));
        }
    }

    @Test
    public void scaleButtonCyclesAndFullscreenCopiesTheState() throws Exception {
        Activity a = open(IJKMediaPlayerRTMPActivity.class, channel("101"), null).get();
        String played = play(a);
        CustomVideoPlayer small = (CustomVideoPlayer) a.findViewById(R.id.video_player);
        TextView scale = (TextView) small.findViewById(R.id.moreScale);
        // Five taps go through the listed labels and GSYVideoType show types and come back to
        // "Default", so the cycle has five modes.
        assertEquals("Default", scale.getText().toString());
        String[] texts = {"16:9", "4:3", "Full screen", "Stretch full screen", "Default"};
        int[] types = {GSYVideoType.SCREEN_TYPE_16_9, GSYVideoType.SCREEN_TYPE_4_3, GSYVideoType.SCREEN_TYPE_FULL,
                GSYVideoType.SCREEN_MATCH_FULL, GSYVideoType.SCREEN_TYPE_DEFAULT};
        for (int i = 0; i < texts.length; i++) {
            scale.performClick();
            assertEquals(texts[i], scale.getText().toString());
            assertEquals(types[i], GSYVideoType.getShowType());
        }

        // This sixth tap sets 16:9 again before fullscreen opens.
        scale.performClick();
        // Fullscreen is a new player showing "Full screen"; it carries the link and the mode (16:9), a tap goes on from there.
        a.findViewById(R.id.btnn_fullscreen).performClick();
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // The fullscreen player is the last child of the content view, as in fullscreenOnAndOff.
        CustomVideoPlayer full = (CustomVideoPlayer) content.getChildAt(content.getChildCount() - 1);
        assertNotSame(small, full);
        assertEquals(played, full.getPlayUrl());
        TextView fullScale = (TextView) full.findViewById(R.id.moreScale);
        assertEquals("Full screen", fullScale.getText().toString());
        fullScale.performClick();
        assertEquals("4:3", fullScale.getText().toString());
        // Back: the small player takes the mode back and shows "Default" until the next tap.
        a.onBackPressed();
        // Leaving fullscreen gives the small player back the same link.
        assertEquals(played, small.getPlayUrl());
        assertEquals("Default", scale.getText().toString());
        scale.performClick();
        // After the full player left the mode at 4:3, the next tap on the small player gives "Full
        // screen", the step after 4:3 in the cycle.
        assertEquals("Full screen", scale.getText().toString());
    }
}
