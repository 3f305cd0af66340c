/*
 * Robolectric tests of two utilities against ApiServer. post() sends one form POST through
 * NetworkManager and waits for its callback; the first test tells an answer, an error and no
 * connection apart by the isSuccess flag being true, false or null. The second writes a
 * ChannelList through ComplexPreferences and reads it back.
 */
package com.live.taptv;

import android.content.Context;
import android.os.Looper;

import com.live.taptv.model.ChannelList;
import com.live.taptv.model.Channels;
import com.live.taptv.utils.ComplexPreferences;
import com.live.taptv.utils.webservice.NetworkManager;
import com.live.taptv.utils.webservice.ResultCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** NetworkManager's three outcomes, and the recently watched list kept through ComplexPreferences. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends AppTestSupport {

    /** [isSuccess, result, looper of the callback] of a POST of username=-1. */
    private Object[] post(String url) throws Exception {
        // The callback fills an array because an anonymous class cannot assign locals; the wait is
        // on the looper slot, since with no connection the other two stay null even after the
        // callback ran.
        final Object[] answer = new Object[3];
        NetworkManager.getInstance(app).postRequest("test", url, Collections.singletonMap("username", "-1"), new ResultCallback<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject result) {
                answer[0] = isSuccess;
                answer[1] = result;
                answer[2] = Looper.myLooper();
            }
        });
        waitFor(() -> answer[2] != null);
        // The callback has to arrive on the main looper, not on a network thread.
        assertSame(Looper.getMainLooper(), answer[2]);
        return answer;
    }

    @Test
    public void postRequestTellsAnswerErrorAndNoConnectionApart() throws Exception {
        Object[] ok = post(server.getBaseUrl() + "/app/index_new.php?case=get_all_match_types");
        assertEquals(true, ok[0]);
        assertEquals(1, ((JSONObject) ok[1]).getInt("success"));
        assertEquals(7, ((JSONObject) ok[1]).getJSONObject("msg").getJSONArray("match_types").length());

        Object[] notFound = post(server.getBaseUrl() + "/app/index_new.php?case=no_such_case");
        // ApiServer answers an unknown case with a 404 plain-text page, which reaches the callback
        // as false with no JSON.
        assertEquals(false, notFound[0]);
        assertNull(notFound[1]);
        // This path gets a 200 playlist that is not JSON, and that also counts as false.
        Object[] notJson = post(server.getBaseUrl() + "/streams/101-1.m3u8");
        assertEquals(false, notJson[0]);

        Object[] nobody = post(deadServerUrl() + "/app/index_new.php?case=get_all_match_types");
        // With nothing listening the flag is null rather than false.
        assertNull(nobody[0]);
        assertNull(nobody[1]);
    }

    @Test
    public void recentlyWatchedListRoundTrips() throws Exception {
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(app, "mypref", Context.MODE_PRIVATE);
        // Nothing is stored under this key yet, so the first read is null.
        assertNull(prefs.getObject("RECENTLY_WATCHED_LIST", ChannelList.class));
        ChannelList saved = new ChannelList();
        saved.setChannels(Arrays.asList(dataChannel("101"), dataChannel("104")));
        prefs.putObject("RECENTLY_WATCHED_LIST", saved);
        prefs.commit();

        ChannelList read = ComplexPreferences.getComplexPreferences(app, "mypref", Context.MODE_PRIVATE)
                .getObject("RECENTLY_WATCHED_LIST", ChannelList.class);
        assertEquals(2, read.getChannels().size());
        Channels cnn = read.getChannels().get(1);
        // The second entry keeps its place, and each field round-trips with the values of channel
        // 104 in the data.
        assertEquals(Arrays.asList("104", "CNN", "cnn.png", "2", "News", "USA", "1"), Arrays.asList(cnn.getPkId(),
                cnn.getChannelName(), cnn.getChannelImg(), cnn.getCatId(), cnn.getCatName(), cnn.getCountryName(), cnn.getLinktoplay()));
        assertTrue(read.getChannels().get(0).getChannelName().startsWith("Sky"));
    }
}
