// Stands in for the Vungle ad network's mediation adapter (its video adapter); the network is not rebuilt.
package com.belbelix.sdk.mediation.vungle;

import com.belbelix.sdk.video.mediation.VideoMediationAdapter;
import com.belbelix.sdk.video.mediation.VideoMediationListener;

public class VungleVideoAdapter implements VideoMediationAdapter {

    private final VideoMediationListener listener;

    public VungleVideoAdapter(VideoMediationListener listener) {
        this.listener = listener;
    }

    public VideoMediationListener getListener() {
        return listener;
    }
}
