// Stands in for the Vungle ad network's mediation adapter (its video builder); the network is not rebuilt.
package com.belbelix.sdk.mediation.vungle;

import android.app.Activity;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.video.mediation.VideoMediationAdapter;
import com.belbelix.sdk.video.mediation.VideoMediationAdapterBuilder;
import com.belbelix.sdk.video.mediation.VideoMediationListener;

public class VungleVideoAdapterBuilder implements VideoMediationAdapterBuilder {

    @Override
    public VideoMediationAdapter build(Activity activity, MediationConfig config, AdRequestData adRequestData,
                                       boolean closeButtonEnabled, VideoMediationListener listener,
                                       MediationLogger logger) {
        return new VungleVideoAdapter(listener);
    }
}
