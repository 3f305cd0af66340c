/*
 * Checks ChannelsFragment against the local server's channel data. show hosts the fragment with a
 * category id and an optional country and returns whichever RecyclerView its layout has. names
 * waits for an exact row count and reads the channel names, and tap clicks a row's card and
 * returns the Intent it started. Setting s_UISettings to List switches the fragment from a grid to
 * a list, and s_PlayerSettings chooses which player a row opens. Other tests cover the recently
 * watched list in the mypref preferences and favourites stored through ChannelDatabaseHelper.
 */
package com.live.taptv;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.live.taptv.fragments.ChannelsFragment;
import com.live.taptv.model.Channels;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.FavoriteActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;
import com.live.taptv.ui.MXPlayerActivity;
import com.live.taptv.utils.ChannelDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 channel lists, J3/J14 opening a channel from a row, J8 the favourite toggle. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends AppTestSupport {

    /**
     * Holds the host of the latest show call. tap and snackbarText read from it, so it must be the
     * activity of the list being used.
     */
    private AppCompatActivity activity;

    /** Hosts a ChannelsFragment with these arguments and returns its list (grid or list view). */
    private RecyclerView show(int catId, String country) {
        Bundle args = new Bundle();
        args.putInt("cat_id", catId);
        if (country != null) args.putString("country", country);
        ChannelsFragment fragment = new ChannelsFragment();
        fragment.setArguments(args);
        activity = host(fragment);
        // Grid mode has channel_grid and list mode has channel_list. The missing one is null, so
        // whichever exists is returned.
        View grid = fragment.getView().findViewById(R.id.channel_grid);
        return (RecyclerView) (grid != null ? grid : fragment.getView().findViewById(R.id.channel_list));
    }

    private static List<String> names(final RecyclerView list, final int rows) throws Exception {
        // The child count must equal rows exactly, so the wait also shows there are no extra rows.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows; i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
        return names;
    }

    private void listMode() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("s_UISettings", "List").commit();
    }

    @Test
    public void gridAndListByCategoryCountryBothAndAll() throws Exception {
        // Category 1 with no country gives the two sports channels in a grid of 3 columns.
        RecyclerView grid = show(1, null);
        assertEquals(Arrays.asList("Sky Sports Main Event", "ESPN"), names(grid, 2));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Sports", ((TextView) grid.getChildAt(1).findViewById(R.id.cat_name)).getText().toString());
        // Category 0 selects every category, 8 channels in all. They are counted on the adapter
        // rather than on laid-out child views.
        final RecyclerView all = show(0, null);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 8);

        listMode();
        // Category 0 with a country keeps every category but filters by country: UK gives two
        // channels from different categories.
        RecyclerView byCountry = show(0, "UK");
        assertEquals(Arrays.asList("Sky Sports Main Event", "BBC News"), names(byCountry, 2));
        assertEquals(R.id.channel_list, byCountry.getId());
        assertFalse(byCountry.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("CNN"), names(show(2, "USA"), 1));

        // a category with no channel in that country
        show(1, "FR");
        // The empty result is reported by a Snackbar, which appears only after the server's answer
        // arrives.
        waitFor(() -> snackbarText(activity) != null);
        assertEquals("No channel to show right now!", snackbarText(activity));
    }

    @Test
    public void recentlyWatchedListsPlayedChannelsMostRecentFirst() throws Exception {
        // Category 20 is the recently watched list. With nothing played yet, it toasts and stays
        // empty.
        final RecyclerView empty = show(20, null);
        assertEquals("No channel viewed recently!", ShadowToast.getTextOfLatestToast());
        // UPDATE_LISTS makes the fragment rebuild. The wait lasts until layout has settled, and
        // then no rows may exist.
        app.sendBroadcast(new Intent("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));   // e.g. a favourite changed
        waitFor(() -> empty.getAdapter() != null && !empty.isLayoutRequested());
        assertEquals(0, empty.getChildCount());

        // Playing 101 and then 103 in the HTTP player records each name under
        // RECENTLY_WATCHED_LIST. Waiting for each name before the next play keeps the order of the
        // writes fixed.
        for (final String id : new String[]{"101", "103"}) {
            Intent play = new Intent(app, ExoMediaPlayerHTTPActivity.class).putExtra("channel", dataChannel(id));
            Robolectric.buildActivity(ExoMediaPlayerHTTPActivity.class, play).setup();
            final String name = dataChannel(id).getChannelName();
            waitFor(() -> app.getSharedPreferences("mypref", 0).getString("RECENTLY_WATCHED_LIST", "").contains(name));
        }
        listMode();
        // The most recent comes first: the 103 channel, then 101's Sky Sports Main Event.
        assertEquals(Arrays.asList("BBC News", "Sky Sports Main Event"), names(show(20, null), 2));
    }

    @Test
    public void rowOpensTheChannelInThePlayerTheSettingsChoose() throws Exception {
        listMode();
        RecyclerView list = show(1, null);
        names(list, 2);
        // With default settings the first row opens the HTTP player and the second the RTMP one.
        // The channel travels as the parcelable extra "channel".
        assertEquals(ExoMediaPlayerHTTPActivity.class.getName(), tap(list, 0).getComponent().getClassName());
        Intent ijk = tap(list, 1);
        assertEquals(IJKMediaPlayerRTMPActivity.class.getName(), ijk.getComponent().getClassName());
        assertEquals("102", ((Channels) ijk.getParcelableExtra("channel")).getPkId());

        // "MX Player": MXPlayerActivity gets the link from the server and hands it to MX Player
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("s_PlayerSettings", "MX Player").commit();
        Intent mx = tap(list, 1);
        assertEquals(MXPlayerActivity.class.getName(), mx.getComponent().getClassName());
        final MXPlayerActivity mxActivity = Robolectric.buildActivity(MXPlayerActivity.class, mx).setup().get();
        waitFor(mxActivity::isFinishing);
        Intent view = shadowOf(mxActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is the local server's /streams path for channel 102, so it was fetched from the
        // server.
        assertEquals(server.getBaseUrl() + "/streams/102-1.m3u8", view.getDataString());
        assertEquals("video/*", view.getType());
        assertEquals("com.mxtech.videoplayer.ad", view.getPackage());

        // a channel the server does not know
        Channels unknown = new Channels("999", "Unknown", "", "", "", "", "", "1", "Sports", "UK");
        final MXPlayerActivity none = Robolectric.buildActivity(MXPlayerActivity.class,
                new Intent(app, MXPlayerActivity.class).putExtra("channel", unknown)).setup().get();
        waitFor(none::isFinishing);
        assertEquals("No Channel to against this id!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(none).getNextStartedActivity());
    }

    private Intent tap(RecyclerView list, int row) {
        // The click goes to the row's channel_card. The resulting Intent is read from the host's
        // shadow, so no activity is created.
        list.getChildAt(row).findViewById(R.id.channel_card).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void favouriteToggleStoresTheChannelAndFavoriteActivityListsIt() throws Exception {
        listMode();
        final RecyclerView list = show(1, null);
        names(list, 2);
        ToggleButton espn = (ToggleButton) list.getChildAt(1).findViewById(R.id.is_fav);
        assertFalse(espn.isChecked());
        // Keeps the current adapter so that the wait below can tell when the toggles have made the
        // list take a new one.
        RecyclerView.Adapter before = list.getAdapter();
        // ESPN is toggled first and Sky Sports second, so both become favourites.
        espn.performClick();
        ((ToggleButton) list.getChildAt(0).findViewById(R.id.is_fav)).performClick();
        waitFor(() -> list.getAdapter() != before);   // UPDATE_LISTS rebuilt the list
        names(list, 2);
        assertTrue(((ToggleButton) list.getChildAt(1).findViewById(R.id.is_fav)).isChecked());

        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // FavoriteActivity lists them in the order the toggles were clicked.
        assertEquals(Arrays.asList("ESPN", "Sky Sports Main Event"), names(favorites.channelList, 2));

        ((ToggleButton) list.getChildAt(1).findViewById(R.id.is_fav)).performClick();
        // Unchecking ESPN again deletes it from the database, which leaves only 101.
        assertEquals(1, new ChannelDatabaseHelper(app).getAllChannels().size());
        assertEquals("101", new ChannelDatabaseHelper(app).getAllChannels().get(0).getPkId());
    }
}
