package com.belbelix.sdk.video.mediation;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.vungle.VungleVideoAdapter;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class VideoAdapterFactoryTest {

    private final VideoMediationListener listener = new VideoMediationListener() {
    };
    private final MediationLogger logger = new MediationLogger() {
    };

    @Test
    public void onlyThePresentNetworkIsAvailable() {
        assertEquals(Collections.singleton("Vungle"), VideoAdapterFactory.getAvailableNames());
    }

    @Test
    public void buildsTheAdapterWithTheListener() throws Exception {
        VideoMediationAdapter adapter = VideoAdapterFactory.createVideoAdapter("Vungle", null,
                new AdRequestData(), true, listener, logger);
        assertTrue(adapter instanceof VungleVideoAdapter);
        assertSame(listener, ((VungleVideoAdapter) adapter).getListener());
    }

    @Test(expected = InvalidConfigurationException.class)
    public void unknownNameThrows() throws Exception {
        VideoAdapterFactory.createVideoAdapter("AdColony", null, new AdRequestData(), true, listener, logger);
    }
}
