/*
 * An empty final class with no fields or methods of its own.
 */
package com.solraria.kaas.core.repository.cache.database;

public final class DatabaseMarker {
}
