/*
 * Robolectric tests of the League pass screen. One test checks the tab titles, the Events tab's
 * schedule text and its underlined date headers, and the one channel card each league tab shows.
 * The other points the server preference at a dead address and checks that the schedule fragment
 * reports it in a snackbar.
 */
package com.live.taptv;

import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.live.taptv.fragments.ChannelsFragment;
import com.live.taptv.fragments.LeaguePassScheduleFragment;
import com.live.taptv.ui.LeaguepassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J4: League pass, the Events tab and the four league tabs. */
@RunWith(RobolectricTestRunner.class)
public class LeaguePassTest extends AppTestSupport {

    @Test
    public void eventsGroupedByDateAndLeagueTabsListTheirChannels() throws Exception {
        LeaguepassActivity activity = Robolectric.buildActivity(LeaguepassActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        // Tab order matters: index 0 is the schedule, and indexes 1 to 4 are matched against
        // expected[tab - 1] below.
        assertEquals(Arrays.asList("Events", "NFL", "NBA", "NHL", "MLB"), titles);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        Fragment events = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(events instanceof LeaguePassScheduleFragment);
        final TextView text = (TextView) events.getView().findViewById(R.id.events);
        // The awaited word comes from the last event in the schedule, so once it appears the whole
        // text has been set.
        waitFor(() -> text.getText().toString().contains("Yankees"));
        // Each day is a header line followed by a blank line, then one line per event with time,
        // match and channel separated by three tabs. A dotted line separates the days, and events
        // are sorted by time within each day.
        assertEquals("2025-05-10\n\n"
                + "18:00\t\t\tPatriots vs Giants\t\t\tNFL Network\n"
                + "20:00\t\t\tBruins vs Rangers\t\t\tNHL Network\n"
                + "..............................................................\n"
                + "2025-05-11\n\n"
                + "01:00\t\t\tLakers vs Celtics\t\t\tNBA TV\n"
                + "19:05\t\t\tYankees vs Red Sox\t\t\tMLB Network\n", text.getText().toString());
        Spanned spanned = (Spanned) text.getText();
        // Each date header carries one UnderlineSpan, so two days give exactly two spans; event
        // lines carry none.
        UnderlineSpan[] dates = spanned.getSpans(0, spanned.length(), UnderlineSpan.class);
        assertEquals(2, dates.length);
        // The second span must cover exactly the second date, with no tab or newline inside it.
        assertEquals("2025-05-11", spanned.subSequence(spanned.getSpanStart(dates[1]), spanned.getSpanEnd(dates[1])).toString());

        // every league tab lists the channels of its category (cat_id 12..15)
        String[] expected = {"NFL Network", "NBA TV", "NHL Network", "MLB Network"};
        for (int tab = 1; tab <= 4; tab++) {
            Fragment league = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
            assertTrue(league instanceof ChannelsFragment);
            final RecyclerView grid = (RecyclerView) league.getView().findViewById(R.id.channel_grid);
            // Each league grid must settle at exactly one card before its texts are read.
            waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
            // The first two texts of the card are the channel name and the league name, and the
            // league name must equal the tab's title.
            assertEquals(Arrays.asList(expected[tab - 1], tabs.getTabAt(tab).getText().toString()), shownTexts(grid.getChildAt(0)).subList(0, 2));
        }
    }

    @Test
    public void eventsWithNothingListeningSayNoInternet() throws Exception {
        // commit() writes the preference before the fragment is hosted, so its request goes to the
        // dead address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("s_serverUrl", deadServerUrl()).commit();
        final AppCompatActivity activity = host(new LeaguePassScheduleFragment());
        // The snackbar comes only after the failed request, so the test waits for it before
        // reading its text.
        waitFor(() -> snackbarText(activity) != null);
        assertEquals("No Internet.", snackbarText(activity));
    }
}
