package com.solraria.kaas.core.security.services;

/**
 * Identifies this device; the security component binds it to {@link DeviceIdentifierImpl}.
 */
public interface DeviceIdentifier {
}
