package com.solraria.kaas.core.security.services.random;

/**
 * Gives random values; the security component binds it to {@link RandomizerImpl}.
 */
public interface Randomizer {
}
