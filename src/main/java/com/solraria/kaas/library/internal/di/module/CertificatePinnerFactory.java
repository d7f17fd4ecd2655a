/*
 * Returns the certificate pinner from the module's provideCertificatePinner, asking the module
 * again on each get. A null from the module becomes a NullPointerException rather than a returned
 * value.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain CertificatePinner} objects.
 */
public final class CertificatePinnerFactory implements Factory {

    private final KAASLibraryModule module;

    private CertificatePinnerFactory(KAASLibraryModule module) {
        this.module = module;
    }

    /**
     * create is the sole way in, since the constructor is private.
     */
    public static CertificatePinnerFactory create(KAASLibraryModule module) {
        return new CertificatePinnerFactory(module);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.provideCertificatePinner(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
