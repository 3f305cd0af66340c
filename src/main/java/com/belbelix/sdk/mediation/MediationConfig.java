package com.belbelix.sdk.mediation;

/**
 * Configuration of one mediated ad network, created reflectively by its class name.
 */
public interface MediationConfig {

    /**
     * @return whether the network can be used in this app.
     */
    boolean available();

    /**
     * @return the name the network is registered and looked up under.
     */
    String name();

    /**
     * @return the fully qualified class name of the network's video adapter builder, or null if
     * the network has no video adapter.
     */
    String getVideoAdapterBuilder();
}
