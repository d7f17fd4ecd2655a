/*
 * Lets Dagger build ScanVehicleUseCase from providers of its five constructor arguments. get
 * resolves each provider in constructor order and calls the constructor, while create does the
 * same with values the caller already holds.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for ScanVehicleUseCase; every get() builds a fresh command rather than reusing
 * one.
 */
public final class ScanVehicleUseCase_Factory implements Factory<ScanVehicleUseCase> {
  /**
   * Each field holds a provider, not a value, so the dependency is resolved when get runs rather
   * than when the factory is made; whether that yields a shared or a new instance depends on how
   * the provider is bound.
   */
  private Provider<TaskExecutor> taskExecutor;

  private Provider<KaasConfig> appConfig;

  private Provider<SessionManager> sessionManager;

  private Provider<KaasBleClient> bleClient;

  private Provider<SelectedVirtualKeyLoader> selectedVirtualKeyLoader;

  public ScanVehicleUseCase_Factory(Provider<TaskExecutor> taskExecutor,
      Provider<KaasConfig> appConfig,
      Provider<SessionManager> sessionManager,
      Provider<KaasBleClient> bleClient,
      Provider<SelectedVirtualKeyLoader> selectedVirtualKeyLoader) {
    this.taskExecutor = taskExecutor;
    this.appConfig = appConfig;
    this.sessionManager = sessionManager;
    this.bleClient = bleClient;
    this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
  }

  @Override
  public final ScanVehicleUseCase get() {
    // Arguments follow the constructor's order, and since all five types differ, a mismatch would
    // fail to compile.
    return new ScanVehicleUseCase(
            taskExecutor.get(),
            appConfig.get(),
            sessionManager.get(),
            bleClient.get(),
            selectedVirtualKeyLoader.get());
  }

  /**
   * Takes values that are already resolved, so no provider is involved; each call still constructs
   * a new use case.
   */
  public static ScanVehicleUseCase create(TaskExecutor taskExecutor,
                                          KaasConfig appConfig,
                                          SessionManager sessionManager,
                                          KaasBleClient bleClient,
                                          SelectedVirtualKeyLoader selectedVirtualKeyLoader) {
    return new ScanVehicleUseCase(
            taskExecutor, appConfig, sessionManager, bleClient, selectedVirtualKeyLoader);
  }
}
