/*
 * Checks the EPG tab (InfoFragment) and the related-channels tab of both player activities. epgTab
 * opens a player through PlayerTest.open, starts playback and idles until the tab's WebView has
 * loaded either a URL or inline HTML. tab finds a fragment's view by class among the activity's
 * support fragments. The tests cover the source buttons, the EPG page chosen from a channel's
 * links, restarting on another source, the change-player dialog and the related list. names reads
 * that list after laying it out at a fixed size.
 */
package com.live.taptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.live.taptv.fragments.InfoFragment;
import com.live.taptv.fragments.RelatedChannelsFragment;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.live.taptv.PlayerTest.channel;
import static com.live.taptv.PlayerTest.open;
import static com.live.taptv.PlayerTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 (the EPG tab, InfoFragment) and J12 (the RELATED tab, RelatedChannelsFragment). */
@RunWith(RobolectricTestRunner.class)
public class EpgTest extends AppTestSupport {

    /**
     * Returns the view of the first fragment of that class, or null while no such fragment is
     * attached. The activity must be a FragmentActivity.
     */
    static View tab(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** Opens the player and waits until its EPG tab has the server's links (its page is loading). */
    static View epgTab(Class<? extends Activity> player, String id, String source) throws Exception {
        final Activity a = open(player, channel(id), source).get();
        play(a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowWebView web = shadowOf((WebView) tab(a, InfoFragment.class).findViewById(R.id.webView1));
                // Either kind of load counts: a URL when the channel has an EPG link, and inline
                // HTML when it has none.
                return web.getLastLoadedUrl() != null || web.getLastLoadData() != null;
            }
        });
        return tab(a, InfoFragment.class);
    }

    @Test
    public void sourceButtonsAndEpgPageFollowTheChannelsLinks() throws Exception {
        // id, source layout/2/3 shown, EPG page: UK link, USA link through the host's epg_usa.php, or none
        String[][] cases = {{"101", "VVV", "UK /epg/101.html"}, {"102", "VVG", "USA /epg/102.html"},
                {"103", "GGG", "UK /epg/103.html"}, {"104", "VGV", "USA /epg/104.html"}, {"107", "VVV", ""}};
        // For example, case 102 with "VVG" expects source_layout and source2 to be visible and
        // source3 to be gone.
        for (String[] k : cases) {
            View tab = epgTab(ExoMediaPlayerHTTPActivity.class, k[0], null);
            int[] ids = {R.id.source_layout, R.id.source2, R.id.source3};
            for (int i = 0; i < 3; i++) {
                assertEquals(k[0] + " " + i, k[1].charAt(i) == 'V' ? View.VISIBLE : View.GONE, tab.findViewById(ids[i]).getVisibility());
            }
            ShadowWebView web = shadowOf((WebView) tab.findViewById(R.id.webView1));
            String base = server.getBaseUrl();
            // substring(3) drops "UK ", so for 101 the page is the base URL plus /epg/101.html,
            // loaded directly.
            if (k[2].startsWith("UK")) {
                assertEquals(base + k[2].substring(3), web.getLastLoadedUrl());
            } else if (k[2].startsWith("USA")) {
                // A USA link is not loaded directly. It is encoded with Uri.encode and passed as
                // the url parameter of a fixed epg_usa.php address.
                assertEquals("http://streams.example/api1/epg_usa.php?url=" + Uri.encode(base + k[2].substring(4)), web.getLastLoadedUrl());
            } else {
                // An empty third field means there is no link, so the WebView gets inline HTML
                // with the not-available notice.
                assertTrue(web.getLastLoadData().data.contains("EPG of this channel is not available"));
            }
        }
    }

    @Test
    public void aSourceButtonRestartsThePlayerOnThatSource() throws Exception {
        // Sky Sports (link_to_play 0) goes to the HTTP player, CNN (link_to_play 1) to the RTMP one.
        Object[][] cases = {{ExoMediaPlayerHTTPActivity.class, "101", R.id.source2, "2", "/streams/101-2.m3u8"},
                {IJKMediaPlayerRTMPActivity.class, "104", R.id.source3, "3", "/streams/104-r3.m3u8"}};
        // Each case gives the player class, the channel id, the button to click, the expected
        // source_number extra and the stream path the restarted player should play.
        for (Object[] k : cases) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) k[0];
            View tab = epgTab(type, (String) k[1], null);
            Activity a = (Activity) tab.getContext();
            tab.findViewById((Integer) k[2]).performClick();
            // A source button finishes the current player and starts the same class with
            // source_number. The started Intent is then reopened through open to see which stream
            // it plays.
            assertTrue(a.isFinishing());
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(type.getName(), started.getComponent().getClassName());
            assertEquals(k[3], started.getStringExtra("source_number"));
            Activity restarted = open(type, (com.live.taptv.model.Channels) started.getParcelableExtra("channel"), (String) k[3]).get();
            assertEquals(server.getBaseUrl() + k[4], play(restarted));
        }
    }

    @Test
    public void changePlayerDialogStartsTheChosenPlayerOrOpensTheLink() throws Exception {
        // The player is opened on source 2, so every choice below must carry that source or act on
        // it.
        View tab = epgTab(ExoMediaPlayerHTTPActivity.class, "102", "2");
        final Activity a = (Activity) tab.getContext();
        String[][] choices = {{"player2", IJKMediaPlayerRTMPActivity.class.getName()}, {"player1", ExoMediaPlayerHTTPActivity.class.getName()},
                {"player3", "/streams/102-1.m3u8"}};
        for (String[] k : choices) {
            tab.findViewById(R.id.changeplayer).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The first player is preselected every time the dialog opens, so the previous choice
            // does not persist.
            assertTrue("GO Player is checked at first", ((RadioButton) dialog.findViewById(R.id.player1)).isChecked());
            ((RadioButton) dialog.findViewById(a.getResources().getIdentifier(k[0], "id", a.getPackageName()))).setChecked(true);
            // The radio button was found by its id name through getIdentifier. Pressing play must
            // close the dialog.
            dialog.findViewById(R.id.play).performClick();
            assertFalse(dialog.isShowing());
            // A path means the choice opens the stream in another app. That intent comes only
            // after the server answers in the background, so the test waits for it before reading
            // it.
            if (k[1].startsWith("/")) {
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return shadowOf(a).peekNextStartedActivity() != null;
                    }
                });
                Intent browser = shadowOf(a).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                assertEquals(server.getBaseUrl() + k[1], browser.getDataString());
            } else {
                // The other choices start a player class directly and keep source_number 2.
                Intent started = shadowOf(a).getNextStartedActivity();
                assertEquals(k[1], started.getComponent().getClassName());
                assertEquals("2", started.getStringExtra("source_number"));
            }
        }
        tab.findViewById(R.id.changeplayer).performClick();
        // btn_close dismisses the dialog, and no activity is started after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void relatedTabListsTheChannelsOfTheSameCategory() throws Exception {
        // Each related list holds the channels of the current channel's category, the channel
        // itself included.
        Object[][] cases = {{ExoMediaPlayerHTTPActivity.class, "101", List.of("Sky Sports Main Event", "ESPN")},
                {IJKMediaPlayerRTMPActivity.class, "104", List.of("BBC News", "CNN")}};
        for (Object[] k : cases) {
            @SuppressWarnings("unchecked")
            final Activity a = open((Class<? extends Activity>) k[0], channel((String) k[1]), null).get();
            play(a);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    View tab = tab(a, RelatedChannelsFragment.class);
                    // Waits until the fragment exists and its adapter has items, since the
                    // fragment can be attached before the server's answer fills it.
                    return tab != null && ((RecyclerView) tab.findViewById(R.id.channel_list)).getAdapter().getItemCount() > 0;
                }
            });
            assertEquals(k[2], names((RecyclerView) tab(a, RelatedChannelsFragment.class).findViewById(R.id.channel_list)));
        }
    }

    static List<String> names(RecyclerView list) {
        // Measuring and laying out at a fixed 1080x4000 size creates the row views, and the height
        // leaves room for every row of these short lists to become a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
        }
        return names;
    }
}
