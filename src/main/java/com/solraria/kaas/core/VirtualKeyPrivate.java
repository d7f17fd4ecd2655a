package com.solraria.kaas.core;

/**
 * The virtual key as the repository hands it to the library and the security core.
 */
public class VirtualKeyPrivate extends VirtualKey {
}
