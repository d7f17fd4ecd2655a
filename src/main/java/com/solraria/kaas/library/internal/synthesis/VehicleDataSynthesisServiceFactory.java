/*
 * Dagger factory held as one lazily created instance through the holder class. Each get call
 * builds a new VehicleDataSynthesisService, which needs no dependencies.
 */
package com.solraria.kaas.library.internal.synthesis;

import dagger.internal.Factory;

public final class VehicleDataSynthesisServiceFactory implements Factory<VehicleDataSynthesisService> {
    private static final class InstanceHolder {
        private static final VehicleDataSynthesisServiceFactory INSTANCE = new VehicleDataSynthesisServiceFactory();
    }

    public static VehicleDataSynthesisServiceFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public VehicleDataSynthesisService get() {
        return new VehicleDataSynthesisService();
    }
}
