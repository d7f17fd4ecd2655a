/*
 * Returns the security configuration from the module's provideSecurityConfig, asking the module on
 * every get. A null return becomes a NullPointerException instead of a value.
 */
package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.security.SecurityFactory.Config} objects.
 */
public final class SecurityConfigFactory implements Factory {

    private final KAASLibraryModule module;

    private SecurityConfigFactory(KAASLibraryModule module) {
        this.module = module;
    }

    /**
     * Because the constructor is private, create is the only entry point.
     */
    public static SecurityConfigFactory create(KAASLibraryModule module) {
        return new SecurityConfigFactory(module);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.provideSecurityConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
