/*
 * Robolectric test of the home screen. It checks the two tab titles, reaches each tab's fragment
 * through the pager adapter, and waits for the first tab's grid to fill. It then clicks each
 * toolbar menu item in order and checks that each click starts the expected screen.
 */
package com.live.taptv;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.live.taptv.fragments.ChannelsFragment;
import com.live.taptv.ui.FavoriteActivity;
import com.live.taptv.ui.LeaguepassActivity;
import com.live.taptv.ui.LiveMatchActivity;
import com.live.taptv.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J0: the home screen's two channel tabs and its menu of the other screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    @Test
    public void tabsListAllAndRecentChannelsAndMenuStartsTheScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Channels", tabs.getTabAt(0).getText().toString());
        assertEquals("Recently Watched", tabs.getTabAt(1).getText().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // instantiateItem returns the fragment the adapter holds for that position, giving access
        // to its view without swiping the pager.
        Fragment all = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(all instanceof ChannelsFragment);
        final RecyclerView grid = (RecyclerView) all.getView().findViewById(R.id.channel_grid);
        // The adapter can still be missing or empty just after setup, so the test waits for it to
        // be set and to hold eight items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 8);
        // the second tab is the recently watched list (cat_id 20), empty before any channel is played
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof ChannelsFragment);
        assertEquals("No channel viewed recently!", ShadowToast.getTextOfLatestToast());

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        Class<?>[] screens = {LiveMatchActivity.class, LeaguepassActivity.class, FavoriteActivity.class};
        // Asserting the menu size first ties every item to one entry of screens, so an extra or
        // missing item fails before the loop.
        assertEquals(screens.length, menu.size());
        for (int i = 0; i < screens.length; i++) {
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
