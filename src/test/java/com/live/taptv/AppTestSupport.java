/*
 * Base class for the app's Robolectric screen tests. Before each test it starts a local ApiServer
 * and stores its base URL as s_serverUrl in the default preferences, so the app's HTTP calls reach
 * that server. It also puts Google Analytics in dry run and blocks image downloads. After each
 * test it stops the server and destroys the image loader. The static helpers let tests wait for
 * background answers posted to the main looper, read what screens show, and build the data and
 * hosts the screens use.
 */
package com.live.taptv;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.live.taptv.model.Channels;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screens' tests: the API stand-in on this machine, "s_serverUrl" pointing at it, no analytics hits. */
public abstract class AppTestSupport {

    protected Application app;
    /**
     * Started in startServer and stopped in stopServer, once per test. Its base URL is the only
     * server the app talks to.
     */
    protected ApiServer server;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start();
        // commit writes synchronously, so the URL is stored before the test opens any screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("s_serverUrl", server.getBaseUrl()).commit();
        // In dry run the tracker still records its fields, so tests can read them, but no hit is
        // sent.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // channel and ad images name the app's image hosts: no test fetches them
        ImageLoader.getInstance().denyNetworkDownloads(true);
    }

    @After
    public void stopServer() {
        server.stop();
        // Destroying the singleton loader keeps its configuration from carrying over into the next
        // test.
        ImageLoader.getInstance().destroy();
    }

    /** Idles the main looper until the condition holds (background HTTP answers arrive there), at most 5 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 5 s limit is wall time, because the background HTTP threads run in real time while
        // the looper only moves when idled.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Each pass first runs what background work has posted to the main looper and then
            // checks the condition. The 10 ms sleep gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The condition is always checked at least once. After the deadline the loop fails
            // with this message instead of sleeping again.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The texts of the visible TextViews under root (root and its parents are taken as shown), in view order. */
    protected static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so the recursion stops there. Empty
        // texts are skipped.
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /** The text of the Snackbar shown in the activity, or null. */
    protected static String snackbarText(Activity activity) {
        // Looks up the Snackbar's text view by the design library's id. The result is null when
        // the activity has shown no Snackbar.
        TextView t = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** A server URL on this machine where nothing listens. */
    protected static String deadServerUrl() throws Exception {
        // Port 0 makes the system pick a free port. Closing the socket at once leaves that port
        // with no listener, while getLocalPort still returns the number it was bound to.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** The channel of that id in stubs/api-data.json, built as the channel lists build it. */
    protected static Channels dataChannel(String id) throws Exception {
        // The stubs.data system property overrides the default path, which is relative to the
        // working directory.
        FileReader reader = new FileReader(System.getProperty("stubs.data", "stubs/api-data.json"));
        JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
        reader.close();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            // Channels are matched on pk_id as a string. A non-matching entry is skipped, and an
            // unknown id ends in the exception below.
            if (!c.get("pk_id").getAsString().equals(id)) continue;
            String catName = "";
            for (JsonElement k : data.getAsJsonArray("categories")) {
                // The cat_id values are compared as Gson elements, so a number and a string with
                // the same digits do not match. With no match, catName stays empty.
                if (k.getAsJsonObject().get("cat_id").equals(c.get("cat_id"))) catName = k.getAsJsonObject().get("cat_name").getAsString();
            }
            Channels channel = new Channels(id, c.get("channel_name").getAsString(), c.get("img").getAsString(), "", "", "", "",
                    c.get("cat_id").getAsString(), catName, c.get("country").getAsString());
            channel.setLinktoplay(c.get("link_to_play").getAsString());
            return channel;
        }
        throw new IllegalArgumentException("No channel " + id);
    }

    /** Shows the fragment in a plain AppCompatActivity, as the app's screens host it. */
    protected static AppCompatActivity host(Fragment fragment) {
        // commitNow adds the fragment synchronously, so its view exists when this method returns.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }
}
