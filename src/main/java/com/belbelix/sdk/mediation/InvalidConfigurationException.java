/*
 * Checked exception carrying only a message; MediationAdapterRegistry.get throws it for a name
 * that has no registered config.
 */
package com.belbelix.sdk.mediation;

/**
 * Thrown when a mediation network is unknown, unavailable or cannot be set up.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(final String message) {
        super(message);
    }
}
