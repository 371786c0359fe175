package com.google.ads.consent;

/**
 * Stand-in for the Google ads consent library's status values.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
