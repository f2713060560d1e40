/*
 * Stand-in for the WSI map framework (a map renderer, not served here): plain; it keeps the state
 * the app sets and reads, and calls its delegate. Only the members the app calls.
 */
package com.wsi.android.framework.map;

public enum WSIMapType {
    STANDARD,
    SATELLITE,
    HYBRID,
    TERRAIN
}
