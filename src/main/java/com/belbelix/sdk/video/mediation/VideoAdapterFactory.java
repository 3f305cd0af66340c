package com.belbelix.sdk.video.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This factory is responsible for mediation video ad adapters.
 */
public final class VideoAdapterFactory {

    /**
     * Fully qualified names of the video adapter configs. Each is created reflectively, so any
     * class that cannot be created is skipped rather than failing the whole factory.
     */
    @NonNull
    private static final List<String> adapterClassNames = Collections.unmodifiableList(Arrays.asList(
            "com.belbelix.sdk.mediation.adcolony.AdColonyMediation",
            "com.belbelix.sdk.mediation.baidu.BaiduMediation",
            "com.belbelix.sdk.mediation.nativex.NativeXMediation",
            "com.belbelix.sdk.mediation.unityads.UnityAdsMediation",
            "com.belbelix.sdk.mediation.vungle.VungleMediation"
    ));

    /**
     * Holds only the configs that were created successfully. It is filled once, in the static
     * initializer below.
     */
    @NonNull
    private static final Set<MediationConfig> loadedConfigs = new HashSet<>(5);

    static {

        for (final String className : adapterClassNames) {

            final MediationConfig config;
            try {
                // Any exception during creation skips this adapter. It is then neither kept
                // locally nor registered.
                config = MediationAdapterRegistry.create(className, MediationConfig.class);
            } catch (final Exception e) {
                continue;
            }

            // A config is recorded here and in the registry together, so both sets list the same
            // adapters.
            loadedConfigs.add(config);
            MediationAdapterRegistry.add(config);
        }
    }

    /**
     * Retrieves the names of the available adapters.
     * @return a non-null set of supported ad networks in their String format.
     */
    @NonNull
    public static Set<String> getAvailableNames() {
        // Only configs reporting available() contribute, so the result can be smaller than
        // loadedConfigs. It is empty when none loaded.
        final Set<String> availableNames = new HashSet<String>(loadedConfigs.size());

        for (final MediationConfig config : loadedConfigs) {
            if (config != null && config.available()) {
                availableNames.add(config.name());
            }
        }

        // Read-only view, so callers cannot change the set of names.
        return Collections.unmodifiableSet(availableNames);
    }

    /**
     * @param name               String representation of the ad network.
     * @param activity           The {@link Activity} newly created {@link VideoMediationAdapter} will be attached to.
     * @param adRequestData      Data required for ad requests.
     * @param closeButtonEnabled Indicates whether the close button should be displayed or not.
     * @param listener           The {@link VideoMediationAdapter} callbacks receiver.
     * @param logger             The mediation logger.
     * @return a {@link VideoMediationAdapter} corresponding to parameter {@code name}.
     * @throws InvalidConfigurationException if the given {@code name} does not correspond to an available supported ad network.
     */
    @NonNull
    @UiThread
    public static VideoMediationAdapter createVideoAdapter(@NonNull final String name,
                                                           @NonNull final Activity activity,
                                                           @NonNull final AdRequestData adRequestData,
                                                           final boolean closeButtonEnabled,
                                                           @NonNull final VideoMediationListener listener,
                                                           @NonNull final MediationLogger logger) throws InvalidConfigurationException {

        final MediationConfig config = MediationAdapterRegistry.get(name);
        final String adapterClassName = config.getVideoAdapterBuilder();

        final VideoMediationAdapterBuilder builder;
        // Both conditions are required: an available config and a non-empty builder class name.
        // Failing either gives the same exception as a failed reflective creation, so callers see
        // a single failure type.
        if (config.available() && !TextUtils.isEmpty(adapterClassName)) {

            try {
                builder = MediationAdapterRegistry.create(adapterClassName, VideoMediationAdapterBuilder.class);
            } catch (final Exception exception) {
                throw new InvalidConfigurationException("[VideoAd] not supported on [" + name + "]");
            }
        } else {
            throw new InvalidConfigurationException("[VideoAd] not supported on [" + name + "]");
        }

        // The builder receives the same config that was looked up by name.
        return builder.build(activity, config, adRequestData, closeButtonEnabled, listener, logger);
    }


}
