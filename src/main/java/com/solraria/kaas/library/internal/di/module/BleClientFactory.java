package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.ble.KaasBleClient} objects.
 */
public final class BleClientFactory implements Factory {

    private final KAASLibraryModule component;

    private BleClientFactory(KAASLibraryModule component) {
        this.component = component;
    }

    public static BleClientFactory create(KAASLibraryModule component) {
        return new BleClientFactory(component);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideBleClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
