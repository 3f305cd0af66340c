// Stands in for the Vungle ad network's mediation adapter (its config); the network is not rebuilt.
package com.belbelix.sdk.mediation.vungle;

import com.belbelix.sdk.mediation.MediationConfig;

public class VungleMediation implements MediationConfig {

    private static final String VIDEO_ADAPTER_BUILDER = "com.belbelix.sdk.mediation.vungle.VungleVideoAdapterBuilder";

    /**
     * Available when the network's video adapter builder is present in the app.
     */
    @Override
    public boolean available() {
        try {
            Class.forName(VIDEO_ADAPTER_BUILDER);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public String name() {
        return "Vungle";
    }

    @Override
    public String getVideoAdapterBuilder() {
        return VIDEO_ADAPTER_BUILDER;
    }
}
