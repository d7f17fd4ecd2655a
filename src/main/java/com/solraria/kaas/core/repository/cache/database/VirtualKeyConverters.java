package com.solraria.kaas.core.repository.cache.database;

/**
 * Type converters of the virtual_key table. Its dates are converted inline (epoch milliseconds),
 * so this holds none.
 */
public class VirtualKeyConverters {
}
