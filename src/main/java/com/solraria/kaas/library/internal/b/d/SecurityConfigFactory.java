package com.solraria.kaas.library.internal.b.d;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.security.SecurityFactory.Config} objects.
 */
public final class SecurityConfigFactory implements Factory {

    private final LibraryModule component;

    private SecurityConfigFactory(LibraryModule component) {
        this.component = component;
    }

    public static SecurityConfigFactory create(LibraryModule component) {
        return new SecurityConfigFactory(component);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideSecurityFactoryConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
