/*
 * Checks VastLoader and VastActivity under Robolectric. Before each test, a fixed VAST 3.0
 * document with two MP4 files is parsed into a shared VastModel. Each playback test then registers
 * media info for the chosen URL with ShadowMediaPlayer and launches VastActivity through its
 * static start. It advances the main looper's clock to drive playback. A listener appends each
 * callback's name to the events list in call order, so assertions compare whole sequences. The
 * media info must be added before startActivity, so that the shadow player knows the clip's length
 * when the activity sets its data source.
 */
package com.belbelix.sdk.video.vast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.domain.VastResource;
import com.belbelix.sdk.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VastTest {

    /**
     * This is the URL the loader must pick. In load it is wrapped in CDATA with spaces around it,
     * so matching it exactly also shows that the loader trims the text.
     */
    private static final String SMALL = "http://ad.example/small.mp4";

    /**
     * Builds one inline linear ad lasting one second around the given MediaFile elements. The ad
     * has a click-through, an AdChoices icon at offset 0.3 s and a 300x250 HTML companion. Every
     * expectation about icons, companions and click URLs comes from this fixed text.
     */
    private static String vast(String mediaFiles) {
        return "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>t</AdSystem>"
                + "<Creatives><Creative><Linear><Duration>00:00:01</Duration>"
                + "<VideoClicks><ClickThrough>http://ad.example/landing</ClickThrough></VideoClicks>"
                + "<MediaFiles>" + mediaFiles + "</MediaFiles><Icons><Icon program=\"AdChoices\" width=\"20\""
                + " height=\"20\" offset=\"00:00:00.300\"><StaticResource creativeType=\"image/png\">"
                + "http://ad.example/i.png</StaticResource><IconClicks><IconClickThrough>http://ad.example/about"
                + "</IconClickThrough></IconClicks></Icon></Icons></Linear></Creative><Creative><CompanionAds>"
                + "<Companion width=\"300\" height=\"250\"><HTMLResource><![CDATA[<b>End</b>]]></HTMLResource>"
                + "<CompanionClickThrough>http://ad.example/c</CompanionClickThrough></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the callback names in the order the listener received them. JUnit builds a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private VastModel model;

    @Before
    public void load() throws Exception {
        // the 640x360 file is nearer the 320x470 screen than the 1920x1080 one
        VastLoader loader = new VastLoader(app, vast(
                "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1920\" height=\"1080\">"
                        + "http://ad.example/big.mp4</MediaFile>"
                        + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                        + "<![CDATA[ " + SMALL + " ]]></MediaFile>"));
        // load is called before getModel, which then reads what the parse produced.
        loader.load();
        model = loader.getModel();
    }

    @Test
    public void loaderPicksMediaIconAndCompanion() throws Exception {
        assertEquals(SMALL, model.mediaModel.url);
        assertEquals("http://ad.example/landing", model.mediaModel.videoClickThroughUrl);
        // The offset 00:00:00.300 is held in milliseconds: 0.3 s gives 300.
        assertEquals(300, model.iconModel.offset);
        assertEquals(VastResource.Type.STATIC, model.iconModel.resource.type);
        assertEquals("http://ad.example/about", model.iconModel.clickThroughUrl);
        assertEquals(VastResource.Type.HTML, model.companionModel.resource.type);
        assertEquals("<b>End</b>", model.companionModel.resource.value);

        // With only an FLV file there is nothing playable, so the loader yields no model at all
        // rather than a model without media.
        VastLoader unplayable = new VastLoader(app, vast(
                "<MediaFile delivery=\"progressive\" type=\"video/x-flv\" width=\"320\" height=\"480\">"
                        + "http://ad.example/a.flv</MediaFile>"));
        unplayable.load();
        assertNull(unplayable.getModel());
    }

    @Test
    public void playsToTheEndThenInfoAndClose() {
        // MediaInfo(1000, 0) describes a one-second clip with no preparation delay, matching the
        // ad's Duration of 00:00:01.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SMALL), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VastActivity activity = startActivity(false);
        assertEquals(Arrays.asList("started"), events);
        // At 600 ms the clock is past the icon's 300 ms offset, so the icon must be shown.
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avo_video_vast_icon).getVisibility());

        // The clock adds up to 600 + 1000 = 1600 ms, past the 1000 ms clip end, so completion
        // fires and the end card with companion and replay appears.
        idle(1000);
        assertEquals(Arrays.asList("started", "completed"), events);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avo_video_vast_companion).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avo_video_vast_replay).getVisibility());
        // not closable, yet close shows once the video ended
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avo_video_vast_close).getVisibility());

        // The info button reports a click and opens the video's click-through, not the icon's own
        // link.
        activity.findViewById(R.id.avo_video_vast_info).performClick();
        assertEquals("clicked", events.get(2));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://ad.example/landing", open.getDataString());

        activity.findViewById(R.id.avo_video_vast_close).performClick();
        assertEquals("closed", events.get(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReportsClosed() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SMALL), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The activity is closable from the start, so back closes it before any playback progress.
        VastActivity activity = startActivity(true);
        activity.onBackPressed();
        assertEquals(Arrays.asList("started", "closed"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerErrorReportsErrorAndFinishes() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // An error is scheduled at 200 ms, and idling 500 ms passes it. The error callback comes
        // instead of completion, and the activity finishes.
        info.scheduleErrorAtOffset(200, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SMALL), info);
        VastActivity activity = startActivity(true);
        idle(500);
        assertEquals(Arrays.asList("started", "error"), events);
        assertTrue(activity.isFinishing());
    }

    private VastActivity startActivity(boolean closable) {
        // start only asks the host to launch VastActivity. The Intent is taken from the host's
        // shadow and used to build the activity, because Robolectric records started activities
        // instead of creating them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VastActivity.start(host, model, closable, new VastActivity.VastEventListener() {
            public void onClicked() { events.add("clicked"); }
            public void onError() { events.add("error"); }
            public void onCompleted() { events.add("completed"); }
            public void onClosed() { events.add("closed"); }
            public void onStarted() { events.add("started"); }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        VastActivity activity = Robolectric.buildActivity(VastActivity.class, intent).setup().get();
        // Runs the posted work so that onStarted is recorded before the caller's first assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the delayed tasks that fall due.
        // Successive calls add up within a test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
