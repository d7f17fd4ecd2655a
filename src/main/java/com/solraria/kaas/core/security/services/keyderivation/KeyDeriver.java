package com.solraria.kaas.core.security.services.keyderivation;

/**
 * Derives keys; the security component binds it to {@link KeyDeriverImpl}.
 */
public interface KeyDeriver {
}
