package com.solraria.kaas.core.security.services.securestore;

/**
 * Resolves the secure store class that SecurityModule falls back to. Its name is hidden, and
 * nothing is resolved or decoded here: the lookup ends as one that found no class.
 */
public final class SecureStoreLoader {

    private SecureStoreLoader() {}

    public static Object resolveClass(char first, int second, int third) throws ClassNotFoundException {
        throw new ClassNotFoundException();
    }
}
