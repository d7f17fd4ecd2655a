/*
 * Supplies the SynthesisService bound under the RabbitVehicleDataController name: each get() pulls
 * a VehicleDataSynthesisService from its provider and passes it through the module method, which
 * returns it unchanged.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.library.internal.synthesis.SynthesisService}
 * objects.
 */
public final class RabbitVehicleDataController_Factory implements Factory {

    private final KAASLibraryModule module;
    /**
     * This provider is asked once per get(); whether the same service comes back each time depends
     * on the provider.
     */
    private final Provider<VehicleDataSynthesisService> vehicleDataSynthesisServiceProvider;

    private RabbitVehicleDataController_Factory(KAASLibraryModule module, Provider<VehicleDataSynthesisService> vehicleDataSynthesisServiceProvider) {
        this.module = module;
        this.vehicleDataSynthesisServiceProvider = vehicleDataSynthesisServiceProvider;
    }

    public static RabbitVehicleDataController_Factory create(KAASLibraryModule module, Provider<VehicleDataSynthesisService> vehicleDataSynthesisServiceProvider) {
        return new RabbitVehicleDataController_Factory(module, vehicleDataSynthesisServiceProvider);
    }

    @Override
    public final Object get() {
        // The provider is called before the module method runs; a null from the module throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideRabbitVehicleDataController(vehicleDataSynthesisServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
