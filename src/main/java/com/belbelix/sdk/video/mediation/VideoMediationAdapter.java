package com.belbelix.sdk.video.mediation;

/**
 * A video ad of one mediated network, made by its {@link VideoMediationAdapterBuilder}.
 */
public interface VideoMediationAdapter {
}
