/*
 * Builds the repository configuration by passing a certificate pinner from the injected provider
 * into the module's provideRepositoryConfig on each get. A null result becomes a
 * NullPointerException.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.repository.RepositoryFactory.Config} objects.
 */
public final class RepositoryConfigFactory implements Factory {

    private final KAASLibraryModule module;
    /**
     * The pinner is fetched from this provider inside get, so it is resolved per request, not when
     * the factory is created.
     */
    private final Provider<CertificatePinner> certificatePinnerProvider;

    private RepositoryConfigFactory(KAASLibraryModule module, Provider<CertificatePinner> certificatePinnerProvider) {
        this.module = module;
        this.certificatePinnerProvider = certificatePinnerProvider;
    }

    /**
     * The constructor is private; create is the entry point.
     */
    public static RepositoryConfigFactory create(KAASLibraryModule module, Provider<CertificatePinner> certificatePinnerProvider) {
        return new RepositoryConfigFactory(module, certificatePinnerProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.provideRepositoryConfig(certificatePinnerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
