package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.security.SecurityFactory.Config} objects.
 */
public final class SecurityConfigFactory implements Factory {

    private final KAASLibraryModule component;

    private SecurityConfigFactory(KAASLibraryModule component) {
        this.component = component;
    }

    public static SecurityConfigFactory create(KAASLibraryModule component) {
        return new SecurityConfigFactory(component);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideSecurityConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
