/*
 * Keeps one provider for each constructor argument of GetVehicleDataUseCase and passes the values
 * on by position, either from get() or from the static create. The KaasConfig value is handed over
 * in both paths, but the use case constructor does not keep it.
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
 * Dagger factory for GetVehicleDataUseCase; each get() builds a new command and resolves every
 * provider again.
 */
public final class GetVehicleDataUseCase_Factory implements Factory<GetVehicleDataUseCase> {
  /**
   * These fields are not final, but the constructor below is the only place they are assigned.
   */
  private Provider<TaskExecutor> taskExecutor;

  private Provider<KaasConfig> appConfig;

  private Provider<SessionManager> sessionManager;

  private Provider<KaasBleClient> bleClient;

  private Provider<SelectedVirtualKeyLoader> selectedVirtualKeyLoader;

  /**
   * Both controller providers have the same type, so only their position in the constructor call
   * tells them apart.
   */
  private Provider<SynthesisService> rabbitDataController;

  /**
   * This provider is resolved into the last argument, the slot the use case constructor marks as
   * MouseVehicleDataController.
   */
  private Provider<SynthesisService> mouseDataController;

  /**
   * The providers are only stored here; none is called, so nothing is resolved until get().
   */
  public GetVehicleDataUseCase_Factory(Provider<TaskExecutor> taskExecutor,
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
  public final GetVehicleDataUseCase get() {
    // The arguments are in the constructor's order. The session manager and BLE client resolved
    // here are kept by the new use case and read again each time it builds a Single.
    return new GetVehicleDataUseCase(
            taskExecutor.get(),
            appConfig.get(),
            sessionManager.get(),
            bleClient.get(),
            selectedVirtualKeyLoader.get(),
            rabbitDataController.get(),
            mouseDataController.get());
  }

  /**
   * rabbitDataController and mouseDataController are both SynthesisService, so swapping them
   * still compiles but hands the constructor the controllers in the wrong order.
   */
  public static GetVehicleDataUseCase create(TaskExecutor taskExecutor,
                                            KaasConfig appConfig,
                                            SessionManager sessionManager,
                                            KaasBleClient bleClient,
                                            SelectedVirtualKeyLoader selectedVirtualKeyLoader,
                                            SynthesisService rabbitDataController,
                                            SynthesisService mouseDataController) {
    // The values take the same positions as in get(). The use case constructor stores them without
    // checking them.
    return new GetVehicleDataUseCase(
            taskExecutor, appConfig, sessionManager, bleClient, selectedVirtualKeyLoader, rabbitDataController, mouseDataController);
  }
}
