/*
 * Factory contract for one network's video adapter. build gets the host activity, that network's
 * mediation config, the ad request data and whether a close button may show, plus the listener and
 * logger the new adapter reports to.
 */
package com.belbelix.sdk.video.mediation;

import android.app.Activity;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

/**
 * Builds the {@link VideoMediationAdapter} of one network; created reflectively by class name.
 */
public interface VideoMediationAdapterBuilder {

    VideoMediationAdapter build(Activity activity,
                                MediationConfig config,
                                AdRequestData adRequestData,
                                boolean closeButtonEnabled,
                                VideoMediationListener listener,
                                MediationLogger logger);
}
