/*
 * Lets Dagger build VehicleDataChangedUseCase from providers of its seven constructor arguments.
 * get resolves every provider in constructor order on each call, and create passes values that are
 * already resolved straight to the constructor. Neither path decides which controller serves which
 * module type, because the use case matches controllers by class when the stream runs.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for VehicleDataChangedUseCase; each get() creates a new command with freshly resolved
 * dependencies.
 */
public final class VehicleDataChangedUseCase_Factory implements Factory<VehicleDataChangedUseCase> {
  /**
   * Providers are resolved in get, not when the factory is constructed, so the scope of each
   * binding decides whether repeated get calls share a dependency.
   */
  private Provider<TaskExecutor> taskExecutor;

  private Provider<KaasConfig> appConfig;

  private Provider<SessionManager> sessionManager;

  private Provider<KaasBleClient> bleClient;

  private Provider<SelectedVirtualKeyLoader> selectedVirtualKeyLoader;

  /**
   * Both controller providers have the same type, SynthesisService, so only position tells them
   * apart: whoever constructs this factory must pass the rabbit provider sixth and the mouse
   * provider seventh.
   */
  private Provider<SynthesisService> rabbitDataController;

  private Provider<SynthesisService> mouseDataController;

  public VehicleDataChangedUseCase_Factory(Provider<TaskExecutor> taskExecutor,
      Provider<KaasConfig> appConfig,
      Provider<SessionManager> sessionManager,
      Provider<KaasBleClient> bleClient,
      Provider<SelectedVirtualKeyLoader> selectedVirtualKeyLoader,
      Provider<SynthesisService> rabbitDataController,
      Provider<SynthesisService> mouseDataController) {
    this.taskExecutor = taskExecutor;
    this.appConfig = appConfig;
    this.sessionManager = sessionManager;
    this.bleClient = bleClient;
    this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
    this.rabbitDataController = rabbitDataController;
    this.mouseDataController = mouseDataController;
  }

  @Override
  public final VehicleDataChangedUseCase get() {
    // Rabbit then mouse, matching the @Named order of the use case constructor; every call
    // resolves all seven providers again.
    return new VehicleDataChangedUseCase(
            taskExecutor.get(),
            appConfig.get(),
            sessionManager.get(),
            bleClient.get(),
            selectedVirtualKeyLoader.get(),
            rabbitDataController.get(),
            mouseDataController.get());
  }

  /**
   * rabbitDataController goes into the rabbit position and mouseDataController into the mouse
   * position; both are SynthesisService, so a swap would not be caught at compile time.
   */
  public static VehicleDataChangedUseCase create(TaskExecutor taskExecutor,
                                             KaasConfig appConfig,
                                             SessionManager sessionManager,
                                             KaasBleClient bleClient,
                                             SelectedVirtualKeyLoader selectedVirtualKeyLoader,
                                             SynthesisService rabbitDataController,
                                             SynthesisService mouseDataController) {
    return new VehicleDataChangedUseCase(
            taskExecutor, appConfig, sessionManager, bleClient, selectedVirtualKeyLoader, rabbitDataController, mouseDataController);
  }
}
