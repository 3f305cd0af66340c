/*
 * Robolectric tests of LiveMatchActivity's schedule against ApiServer, reading the match list
 * through its adapter instead of from drawn rows. Each schedule test calls open() first, which
 * builds the activity and holds off until the list adapter and the drawer menu are both filled.
 * groups(), child() and pick() then read or drive those two, and drawer state is asserted only
 * after settle(). The last test points the server URL at deadServerUrl() before building.
 */
package com.live.taptv;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.taptv.model.Channels;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;
import com.live.taptv.ui.LiveMatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1/J2: the live schedule, its drawer of match types and the filter by type. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTestSupport {

    /**
     * Set by open(); groups(), child() and pick() dereference them, so each test calls open()
     * before using those helpers.
     */
    private LiveMatchActivity activity;
    private ExpandableListView list;

    private void open() throws Exception {
        activity = Robolectric.buildActivity(LiveMatchActivity.class).setup().get();
        list = (ExpandableListView) activity.findViewById(R.id.live_match_list);
        // Both conditions are needed because the tests read the list and the drawer menu as soon
        // as open() returns.
        final Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        waitFor(() -> list.getExpandableListAdapter() != null && menu.size() > 0);
    }

    /** Match name -> shown LIVE label, for every group of the list. */
    private List<String> groups() {
        // Rows come from the adapter with a null convertView, so no row is recycled. LIVE follows
        // live_container's visibility: a row named "Arsenal vs Chelsea" with that container
        // VISIBLE gives "Arsenal vs Chelsea LIVE", otherwise just the name.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++) {
            View v = a.getGroupView(i, false, null, list);
            boolean live = v.findViewById(R.id.live_container).getVisibility() == View.VISIBLE;
            groups.add(((TextView) v.findViewById(R.id.match_name)).getText() + (live ? " LIVE" : ""));
        }
        return groups;
    }

    private LinearLayout child(int group) {
        // Only child 0 is read, as each group holds a single child whose container carries one
        // card per channel or the no-streams notice.
        View v = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        return (LinearLayout) v.findViewById(R.id.child_list_container);
    }

    private void pick(String type) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // Every item with exactly that title is run through MenuBuilder, as a tap in the drawer
        // would run it; a title that matches nothing does nothing.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(type)) ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
        }
    }

    /** Lets the drawer's slide run to its end (nothing draws here, so its scroll is stepped by hand). */
    private static void settle(DrawerLayout drawer) {
        // Order matters: the clock must move past the slide before computeScroll is called, and
        // the last idle runs whatever that scroll step posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void scheduleListsMatchesCardsAndDrawer() throws Exception {
        open();
        // The expected order is the order of the matches in ApiServer's data, which its matches()
        // answer does not sort.
        assertEquals(Arrays.asList("Arsenal vs Chelsea LIVE", "Liverpool vs Everton", "England vs Australia LIVE",
                "Lakers vs Celtics", "Patriots vs Giants LIVE", "Wimbledon Final"), groups());
        View first = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals(Arrays.asList("Arsenal vs Chelsea", "Premier League", "2025-05-10", "17:30", "19:30"),
                shownTexts(first).subList(0, 5));
        assertNotNull(first.findViewById(R.id.live).getAnimation());   // the LIVE label blinks

        // one card per channel, or the notice for a match without channels
        assertEquals(Arrays.asList("Sky Sports Main Event", "ESPN"), shownTexts(child(0)));
        // Group 2 is served with no channels, so its child holds the notice instead of cards.
        assertEquals(Arrays.asList("Streams will only appear 1 hour before the start of the match."), shownTexts(child(2)));

        // a card opens its channel: link_to_play "0" -> Exo player, "1" -> IJK player
        LinearLayout cards = child(0);
        // getNextStartedActivity removes each intent it returns, so reading it right after each
        // click ties the intent to the card just clicked.
        cards.getChildAt(0).findViewById(R.id.channel_card).performClick();
        Intent exo = shadowOf(activity).getNextStartedActivity();
        cards.getChildAt(1).findViewById(R.id.channel_card).performClick();
        Intent ijk = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoMediaPlayerHTTPActivity.class.getName(), exo.getComponent().getClassName());
        assertEquals("101", ((Channels) exo.getParcelableExtra("channel")).getPkId());
        assertEquals(IJKMediaPlayerRTMPActivity.class.getName(), ijk.getComponent().getClassName());
        assertEquals("102", ((Channels) ijk.getParcelableExtra("channel")).getPkId());

        // one group open at a time
        list.expandGroup(0);
        list.expandGroup(2);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));

        // the drawer lists the match types; the category button toggles it; back finishes
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) types.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("All Matches", "Football", "Cricket", "Tennis", "NBA", "NFL", "Boxing"), types);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Each click is followed by settle() because isDrawerOpen reports the new state only once
        // the slide has ended.
        activity.findViewById(R.id.btn_cat).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        activity.findViewById(R.id.btn_cat).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingATypeListsOnlyItsMatches() throws Exception {
        open();
        pick("Football");
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(Arrays.asList("Arsenal vs Chelsea LIVE", "Liverpool vs Everton"), groups());
        assertEquals("Football", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

        // a type without matches keeps the list and says so
        pick("Boxing");
        // ApiServer answers a type without matches with success 0 and "No live match found"; the
        // snackbar shows the app's own text instead.
        waitFor(() -> snackbarText(activity) != null);
        assertEquals("No live match to show right now", snackbarText(activity));
        assertEquals(2, groups().size());

        pick("All Matches");
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 6);
        assertEquals("All Matches", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void nothingListeningShowsNoInternet() throws Exception {
        // commit() writes synchronously, so the dead URL is stored before the activity is built;
        // with no server, the drawer menu never gets a single item.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("s_serverUrl", deadServerUrl()).commit();
        activity = Robolectric.buildActivity(LiveMatchActivity.class).setup().get();
        waitFor(() -> snackbarText(activity) != null);
        assertEquals("No Internet.", snackbarText(activity));
        assertEquals(0, ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().size());
    }
}
