package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.b.d.StateFlagFactory;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the "MouseVehicleDataController" binding, which the module fills with the
 * StateFlagFactory instance.
 */
public final class MouseVehicleDataController_Factory implements Factory<VehicleDataController> {
  private final AppModule module;

  private final Provider<StateFlagFactory> stateFlagFactoryProvider;

  private MouseVehicleDataController_Factory(
      AppModule module, Provider<StateFlagFactory> stateFlagFactoryProvider) {
    this.module = module;
    this.stateFlagFactoryProvider = stateFlagFactoryProvider;
  }

  @Override
  public VehicleDataController get() {
    // Throws NullPointerException if the module returns null, so null never enters the graph.
    return Preconditions.checkNotNull(
        module.provideMouseVehicleDataController(stateFlagFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only way to build this factory, since the constructor is private.
   */
  public static MouseVehicleDataController_Factory create(
      AppModule module, Provider<StateFlagFactory> stateFlagFactoryProvider) {
    return new MouseVehicleDataController_Factory(module, stateFlagFactoryProvider);
  }
}
