package com.belbelix.sdk.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.video.mediation.VideoAdapterFactory;
import com.belbelix.sdk.video.mediation.VideoMediationListener;
import com.belbelix.sdk.video.vast.VastActivity;
import com.belbelix.sdk.video.vast.VastLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does a host's part with the video library and prints what it gets:
 * mvn -q test -Dtest=VastExample -Dsurefire.failIfNoSpecifiedTests=false [-Dvast=FILE] [-Dnetwork=NAME]
 * vast: a VAST XML file (default: the inline document below). network: default the first available.
 */
@RunWith(RobolectricTestRunner.class)
public class VastExample {

    private static final String INLINE = "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"1\"><InLine>"
            + "<AdSystem>example</AdSystem><Creatives><Creative><Linear><Duration>00:00:02</Duration>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
            + "http://ad.example/video.mp4</MediaFile></MediaFiles><Icons><Icon program=\"AdChoices\" width=\"20\""
            + " height=\"20\" offset=\"00:00:00.500\"><StaticResource creativeType=\"image/png\">"
            + "http://ad.example/icon.png</StaticResource></Icon></Icons></Linear></Creative><Creative>"
            + "<CompanionAds><Companion width=\"300\" height=\"250\"><HTMLResource><![CDATA[<b>Thanks</b>]]>"
            + "</HTMLResource></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";

    @Test
    public void run() throws Exception {
        String file = System.getProperty("vast", "");
        String xml = file.isEmpty() ? INLINE : new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
        VastLoader loader = new VastLoader(RuntimeEnvironment.getApplication(), xml);
        loader.load();
        VastModel model = loader.getModel();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (model == null) {
            System.out.println("No model: the document has no playable media file");
        } else {
            System.out.println("Media file: " + model.mediaModel.url);
            System.out.println("Icon: " + (model.iconModel == null ? "none" : model.iconModel.resource.type + " "
                    + model.iconModel.resource.value + " from " + model.iconModel.offset + " ms"));
            System.out.println("Companion: " + (model.companionModel == null ? "none"
                    : model.companionModel.resource.type + " " + model.companionModel.resource.value));
            play(host, model, durationMs(xml));
        }

        System.out.println("Available networks: " + VideoAdapterFactory.getAvailableNames());
        String network = System.getProperty("network", "");
        if (network.isEmpty()) network = VideoAdapterFactory.getAvailableNames().iterator().next();
        try {
            System.out.println("Adapter for " + network + ": " + VideoAdapterFactory.createVideoAdapter(network, host,
                    new AdRequestData(), true, new VideoMediationListener() { }, new MediationLogger() { })
                    .getClass().getName());
        } catch (InvalidConfigurationException e) {
            System.out.println("Adapter for " + network + ": " + e.getMessage());
        }
    }

    private static void play(Activity host, VastModel model, long durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(model.mediaModel.url),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        final List<String> events = new ArrayList<>();
        VastActivity.start(host, model, true, new VastActivity.VastEventListener() {
            public void onClicked() { events.add("clicked"); }
            public void onError() { events.add("error"); }
            public void onCompleted() { events.add("completed"); }
            public void onClosed() { events.add("closed"); }
            public void onStarted() { events.add("started"); }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        VastActivity activity = Robolectric.buildActivity(VastActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(durationMs + 100));
        activity.findViewById(R.id.avo_video_vast_close).performClick();
        System.out.println("Events: " + events);
    }

    /** The Linear Duration (HH:MM:SS[.mmm]) of the document, 1 s without one. */
    private static long durationMs(String xml) {
        Matcher m = Pattern.compile("<Duration>\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)").matcher(xml);
        if (!m.find()) return 1000;
        return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                + Math.round(Double.parseDouble(m.group(3)) * 1000);
    }
}
