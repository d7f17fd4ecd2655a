package com.solraria.kaas.library.internal.b.d;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.ble.KaasBleClient} objects.
 */
public final class BleClientFactory implements Factory {

    private final LibraryModule component;

    private BleClientFactory(LibraryModule component) {
        this.component = component;
    }

    public static BleClientFactory create(LibraryModule component) {
        return new BleClientFactory(component);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideBleClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
