/*
 * Dagger factory for the MouseVehicleDataController binding. create stores the module and a
 * provider. Each get call asks the provider for an UnsupportedSynthesisService, passes it to
 * provideMouseVehicleDataController and rejects a null result.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.synthesis.UnsupportedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the "MouseVehicleDataController" binding, which the module fills with the
 * UnsupportedSynthesisService instance.
 */
public final class MouseVehicleDataController_Factory implements Factory<SynthesisService> {
  private final KAASLibraryModule module;

  private final Provider<UnsupportedSynthesisService> unsupportedSynthesisServiceProvider;

  private MouseVehicleDataController_Factory(
      KAASLibraryModule module, Provider<UnsupportedSynthesisService> unsupportedSynthesisServiceProvider) {
    this.module = module;
    this.unsupportedSynthesisServiceProvider = unsupportedSynthesisServiceProvider;
  }

  @Override
  public SynthesisService get() {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null. get does no caching itself, so each call repeats the provider lookup and the module
    // call.
    return Preconditions.checkNotNull(
        module.provideMouseVehicleDataController(unsupportedSynthesisServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MouseVehicleDataController_Factory create(
      KAASLibraryModule module, Provider<UnsupportedSynthesisService> unsupportedSynthesisServiceProvider) {
    return new MouseVehicleDataController_Factory(module, unsupportedSynthesisServiceProvider);
  }
}
