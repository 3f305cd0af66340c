package com.belbelix.sdk.video.mediation;

/**
 * Receives the callbacks of a {@link VideoMediationAdapter}.
 */
public interface VideoMediationListener {
}
