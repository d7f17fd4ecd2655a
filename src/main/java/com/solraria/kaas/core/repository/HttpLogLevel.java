package com.solraria.kaas.core.repository;

/**
 * How much of each HTTP exchange the SDK logs.
 */
public enum HttpLogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
