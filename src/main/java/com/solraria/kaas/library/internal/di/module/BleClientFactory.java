/*
 * Hands out the BLE client made by the module's provideBleClient, calling the module on every get.
 * If the module returns null, get throws a NullPointerException instead.
 */
package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.ble.KaasBleClient} objects.
 */
public final class BleClientFactory implements Factory {

    private final KAASLibraryModule module;

    private BleClientFactory(KAASLibraryModule module) {
        this.module = module;
    }

    /**
     * The constructor is private, so instances come only from create.
     */
    public static BleClientFactory create(KAASLibraryModule module) {
        return new BleClientFactory(module);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.provideBleClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
