/*
 * Builds objects from class names by reflection and holds one process-wide table of network
 * configs keyed by name. add and get lock on the class, while create touches no shared state.
 */
package com.belbelix.sdk.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates mediation classes by name and keeps the registered network configs by their name.
 */
public final class MediationAdapterRegistry {

    /**
     * Shared by all callers; a later add under the same name replaces the earlier config.
     */
    private static final Map<String, MediationConfig> configs = new HashMap<>();

    private MediationAdapterRegistry() {
    }

    /**
     * Creates an instance of {@code className} through its no-argument constructor.
     * @throws Exception if the class is missing, is not a {@code type} or cannot be created.
     */
    public static <T> T create(final String className, final Class<T> type) throws Exception {
        // asSubclass throws ClassCastException when the class is not a type. The next line fails
        // unless the class has a no-argument constructor it may call.
        final Class<? extends T> clazz = Class.forName(className).asSubclass(type);
        return clazz.getDeclaredConstructor().newInstance();
    }

    public static synchronized void add(final MediationConfig config) {
        configs.put(config.name(), config);
    }

    /**
     * @throws InvalidConfigurationException if no config is registered under {@code name}.
     */
    public static synchronized MediationConfig get(final String name) throws InvalidConfigurationException {
        final MediationConfig config = configs.get(name);
        if (config == null) {
            throw new InvalidConfigurationException("Unknown mediation network [" + name + "]");
        }
        return config;
    }
}
