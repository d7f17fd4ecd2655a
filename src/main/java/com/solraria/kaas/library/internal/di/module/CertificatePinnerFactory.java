package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain CertificatePinner} objects.
 */
public final class CertificatePinnerFactory implements Factory {

    private final KAASLibraryModule component;

    private CertificatePinnerFactory(KAASLibraryModule component) {
        this.component = component;
    }

    public static CertificatePinnerFactory create(KAASLibraryModule component) {
        return new CertificatePinnerFactory(component);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideCertificatePinner(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
