package com.belbelix.sdk.mediation;

/**
 * Data required for mediation ad requests. Handed through to the adapter builders unchanged.
 */
public class AdRequestData {
}
