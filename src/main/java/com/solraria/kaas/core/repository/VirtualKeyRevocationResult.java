package com.solraria.kaas.core.repository;

/**
 * Outcome of a revocation that the backend accepted.
 */
public enum VirtualKeyRevocationResult {
    SUCCESSFUL
}
