package com.solraria.kaas.library.external;

/**
 * Outcome of {@code KAAS.connect}: emitted once the vehicle is connected and authenticated.
 */
public enum ConnectionResult {
    SUCCESSFUL
}
