/*
 * Stand-in for the Reveal SDK (an ad-personalisation service, not served here): plain; it keeps
 * what the app sets and has no personas. Only the members the app calls.
 */
package com.stepleaderdigital.reveal;

public enum ServiceType {
    PRODUCTION,
    SANDBOX
}
