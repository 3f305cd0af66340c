/*
 * Robolectric tests of removing favourite channels from two places: the favourites screen and the
 * favourites tab hosted inside a player. The @Before step stores three channels, so both tests
 * start from the same three rows. rows() reads what the list currently shows and stored() reads
 * what the database holds, so each test can compare screen and storage after every action. The
 * screen test also drives the activity lifecycle, because its removals reach the database only
 * when the activity pauses.
 */
package com.live.taptv;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.live.taptv.fragments.FavoritesFragment;
import com.live.taptv.model.Channels;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.FavoriteActivity;
import com.live.taptv.utils.ChannelDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 the favourites screen (swipe, UNDO, delete on pause), J7 the favourites tab's delete button. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestSupport {

    /**
     * Created fresh for each test in storeFavourites() and read again by stored(), so setup writes
     * and later reads go to the same database the screens use.
     */
    private ChannelDatabaseHelper db;

    @Before
    public void storeFavourites() throws Exception {
        db = new ChannelDatabaseHelper(app);
        // Insertion order 101, 102, 103 is the row order both tests expect on screen and from
        // stored().
        for (String id : new String[]{"101", "102", "103"}) db.addChannel(dataChannel(id));
    }

    /**
     * Idling the main looper first lets removal animations finish, so a removed row no longer
     * counts as a child. It then waits for exactly count children and reads each row's
     * channel_name text. It reads laid-out children, not adapter items, so count must not exceed
     * the rows on screen, or getChildAt returns null and the lookup throws.
     */
    private static List<String> rows(final RecyclerView list, final int count) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));   // lets the item animations end
        waitFor(() -> list.getChildCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
        return names;
    }

    /**
     * Ids come in the order getAllChannels returns them, compared against insertion order in the
     * assertions.
     */
    private List<String> stored() {
        List<String> ids = new ArrayList<>();
        for (Channels c : db.getAllChannels()) ids.add(c.getPkId());
        return ids;
    }

    /** A finger swipe to the right across the row, as the ItemTouchHelper of the list sees it. */
    private static void swipe(RecyclerView list, int row) {
        // The gesture starts at x = 5 on the row's vertical centre and then makes ten moves, 20 ms
        // apart, each a tenth of the width further. On a 480-px list x runs 53, 101, ... 485, then
        // UP lands at the full width at 220 ms. The final idle lets the swipe animation and its
        // removal callback run before the caller reads the rows.
        View v = list.getChildAt(row);
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 5 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeRemovesUndoRestoresAndPauseDeletes() throws Exception {
        // setup() takes the activity through create, start and resume, so the list is attached
        // before rows() reads it.
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity activity = controller.get();
        RecyclerView list = activity.channelList;
        assertEquals(Arrays.asList("Sky Sports Main Event", "ESPN", "BBC News"), rows(list, 3));

        swipe(list, 0);
        assertEquals(Arrays.asList("ESPN", "BBC News"), rows(list, 2));
        // A swipe drops the row from the list at once and offers a snackbar in place of a
        // confirmation.
        assertEquals("Favorite removed.", snackbarText(activity));
        // The snackbar's action puts the row back at its old position, as the next assertion
        // checks.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(Arrays.asList("Sky Sports Main Event", "ESPN", "BBC News"), rows(list, 3));

        // the delete button of this screen removes the same way, with UNDO
        list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("Sky Sports Main Event", "BBC News"), rows(list, 2));
        // Both the swiped-and-restored row and the button-removed row are still in the database:
        // removals on this screen are only pending.
        assertEquals(Arrays.asList("101", "102", "103"), stored());
        // Pausing commits the pending removal of 102 and keeps 101, whose swipe was undone.
        controller.pause();
        assertEquals(Arrays.asList("101", "103"), stored());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier broadcasts sent during setup do not
        // matter.
        assertEquals("com.livetv.android.livetv.tvtap.UPDATE_LISTS", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void favouritesTabDeleteButtonRemovesAtOnce() throws Exception {
        FavoritesFragment fragment = new FavoritesFragment();
        // The hosting activity is kept so the click at the end can be checked for the activity it
        // starts and for its own finishing.
        AppCompatActivity player = host(fragment);
        RecyclerView list = fragment.favoritesList;
        // Used only to wait until three rows are laid out; the names are not checked here.
        rows(list, 3);
        list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("Sky Sports Main Event", "BBC News"), rows(list, 2));
        // Unlike the favourites screen, the tab's button deletes from the database at once, with
        // no UNDO and no pause needed.
        assertEquals(Arrays.asList("101", "103"), stored());
        // The toast text differs in case from the screen's snackbar text, so each is asserted
        // exactly.
        assertEquals("Favorite Removed.", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.livetv.android.livetv.tvtap.UPDATE_LISTS", sent.get(sent.size() - 1).getAction());

        // a row of the tab replaces the hosting player with the channel's player
        list.getChildAt(0).findViewById(R.id.channel_card).performClick();
        // After the delete, row 0 is still channel 101, which is why the started player's extra
        // carries that id.
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(ExoMediaPlayerHTTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", ((Channels) next.getParcelableExtra("channel")).getPkId());
        assertTrue(player.isFinishing());
    }
}
