package com.belbelix.sdk.mediation;

/**
 * Receives the log of a mediation adapter. Handed through to the adapter builders unchanged.
 */
public interface MediationLogger {
}
