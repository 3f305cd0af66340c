/*
 * Drives the app by hand under Robolectric: it starts ApiServer, points the app at it through the
 * s_serverUrl preference, builds the chosen activity and prints what is visible. Each tap is
 * resolved as a visible text or @id, else as a Toolbar menu item, and clicked. waitAndPrint then
 * runs the looper, prints the screen and started intents, and returns the last one aimed at the
 * app, which becomes the activity for later taps. The finally block tears down ImageLoader and the
 * server even when a step throws.
 */
package com.live.taptv;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.live.taptv.model.Channels;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the API stand-in and prints what the screen shows:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=...] [-Dextras=...] [-Dtap=...]
 * activity: class name (default com.live.taptv.ui.MainActivity, the launcher; a bare name means com.live.taptv.ui.NAME).
 * extras: comma-separated key=value; "channel=ID" puts the Channels of that id from stubs/api-data.json.
 * prefs: comma-separated key=value strings put in the default SharedPreferences (e.g. s_PlayerSettings=MX Player).
 * tap: "|"-separated visible texts, menu item titles (or @id_name) clicked one after another; each prints the screen and
 * started activities, and an activity of the app that a tap starts is built from its intent and takes the next taps.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server comes up first because its port is known only once it is bound, and that URL
        // must be stored before any activity reads it.
        ApiServer server = ApiServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("s_serverUrl", server.getBaseUrl());
            // These entries are written after s_serverUrl, so a prefs entry with that key replaces
            // the server's URL.
            for (String[] kv : pairs(System.getProperty("prefs", ""))) editor.putString(kv[0], kv[1]);
            editor.commit();
            GoogleAnalytics.getInstance(app).setDryRun(true);

            String name = System.getProperty("activity", "com.live.taptv.ui.MainActivity");
            // A name without a dot is taken as a class of the ui package: "MainActivity" becomes
            // "com.live.taptv.ui.MainActivity", while "ui.MainActivity" has a dot, is used as is,
            // and Class.forName fails.
            if (!name.contains(".")) name = "com.live.taptv.ui." + name;
            Intent intent = new Intent(app, Class.forName(name));
            for (String[] kv : pairs(System.getProperty("extras", ""))) {
                if (kv[0].equals("channel")) intent.putExtra("channel", channelFromData(kv[1]));
                else intent.putExtra(kv[0], kv[1]);
            }
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
            waitAndPrint(activity, "Started " + name);

            String taps = System.getProperty("tap", "");
            // The empty check is needed because splitting "" gives one empty token, which would
            // otherwise be looked up as a tap.
            for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
                // An @ tap resolves the rest as an id resource of the app's package; any other tap
                // takes the first visible TextView whose trimmed text equals it.
                View v = tap.startsWith("@") ? activity.findViewById(app.getResources().getIdentifier(tap.substring(1), "id", app.getPackageName()))
                        : findText(activity.getWindow().getDecorView(), tap);
                MenuItem item = v == null ? menuItem(activity.getWindow().getDecorView(), tap) : null;
                if (v == null && item == null) {
                    System.out.println("No visible view \"" + tap + "\"");
                    break;
                }
                // onMenuItemSelected with the options-panel feature goes on to
                // onOptionsItemSelected, as a tap on a toolbar action does.
                if (item != null) activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                else click(v);
                Intent started = waitAndPrint(activity, "After tap \"" + tap + "\"");
                // Only intents naming a class of this app come back here; the new activity is
                // built from the intent, and the old one is left as it is and takes no further
                // taps.
                if (started != null) {
                    @SuppressWarnings("unchecked")
                    Class<Activity> next = (Class<Activity>) Class.forName(started.getComponent().getClassName());
                    activity = Robolectric.buildActivity(next, started).setup().get();
                    waitAndPrint(activity, "Started " + next.getName());
                }
            }
        } finally {
            // ImageLoader is a process-wide singleton, so destroying it lets a later run in the
            // same JVM initialise it again.
            ImageLoader.getInstance().destroy();
            server.stop();
        }
    }

    /**
     * Splits on commas, then on the first '=' of each part, trimming both sides: "a=1, b = x=y
     * ,c,=v" gives [a,1] and [b,x=y], while "c" and "=v" are dropped. Values cannot hold commas.
     */
    private static List<String[]> pairs(String s) {
        List<String[]> list = new ArrayList<>();
        for (String p : s.split(",")) {
            int eq = p.indexOf('=');
            if (eq > 0) list.add(new String[]{p.substring(0, eq).trim(), p.substring(eq + 1).trim()});
        }
        return list;
    }

    /** The channel of that id in the data file, as the channel lists build it. */
    private static Channels channelFromData(String id) throws Exception {
        try {
            return AppTestSupport.dataChannel(id);
        } catch (IllegalArgumentException e) {
            // an id the data lacks gives a bare channel, so the player's "no channel" path can be seen
            Channels unknown = new Channels(id, "Channel " + id, "", "", "", "", "", "", "", "");
            // The bare channel gets link_to_play "0", the value the schedule's cards use for the
            // Exo player.
            unknown.setLinktoplay("0");
            return unknown;
        }
    }

    /** Prints the screen and the activities it started; returns the last started activity of the app, or null. */
    private static Intent waitAndPrint(Activity activity, String title) throws InterruptedException {
        // The wait property is in milliseconds, default 3000, and the loop always runs for all of
        // it: each round sleeps 10 ms of real time so network threads can finish, then moves the
        // main looper 10 ms on and lays the screen out again.
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            layout(activity.getWindow().getDecorView());
        }
        System.out.println("==== " + title + " (" + activity.getClass().getSimpleName() + (activity.isFinishing() ? ", finishing" : "") + ")");
        layout(activity.getWindow().getDecorView());
        printTexts(activity.getWindow().getDecorView(), "  ");
        // ShadowDialog keeps the latest dialog ever shown, so it is printed only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog:");
            layout(dialog.getWindow().getDecorView());
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
        Intent own = null;
        // Every started intent is drained and printed, so none shows up again after the next tap;
        // when several belong to the app, the last one is returned, and intents without a
        // component are never returned.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("Started activity: " + describe(next));
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) own = next;
        }
        return own;
    }

    private static void layout(View root) {
        android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        // drawing runs computeScroll, which moves sliding views such as the drawer
        root.draw(new Canvas(Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean visible(View v) {
        // isShown needs the view and all its ancestors VISIBLE, and getGlobalVisibleRect is false
        // when no part of it lies on screen, so a drawer slid out of view counts as hidden.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static void printTexts(View v, String indent) {
        if (!visible(v)) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText().toString().replace("\n", "\n" + indent));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private static View findText(View v, String text) {
        if (!visible(v)) return null;
        // The first match in depth-first order wins, and hidden subtrees are skipped as in
        // printTexts.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The item of that title in the menu of the first Toolbar under v (shown or in its overflow), or null. */
    private static MenuItem menuItem(View v, String title) {
        // Every Toolbar in tree order is searched, with no visibility check, until one has an item
        // of that exact title.
        if (v instanceof Toolbar) {
            Menu menu = ((Toolbar) v).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MenuItem found = menuItem(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view, its nearest clickable ancestor, or the list row holding it. */
    private static void click(View v) {
        // Walks up from the view. At each level a view whose parent is an AdapterView is a list
        // row and gets an item click with its position and id, so the list's item listener fires;
        // otherwise the first clickable view is clicked. With neither, the view itself is clicked.
        for (View cur = v; cur != null; cur = cur.getParent() instanceof View ? (View) cur.getParent() : null) {
            if (cur.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) cur.getParent();
                int pos = list.getPositionForView(cur);
                list.performItemClick(cur, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (cur.isClickable()) {
                cur.performClick();
                return;
            }
        }
        v.performClick();
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) sb.append(" data=").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Channels) {
                    Channels c = (Channels) value;
                    value = "Channels[" + c.getPkId() + " " + c.getChannelName() + ", link_to_play " + c.getLinktoplay() + "]";
                }
                sb.append("\n    ").append(key).append(" = ").append(value);
            }
        }
        return sb.toString();
    }
}
