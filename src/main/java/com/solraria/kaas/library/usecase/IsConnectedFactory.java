package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.c.TaskExecutor;
import com.solraria.kaas.library.internal.VirtualKeyProvider;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a SessionVehicleDataUseCase. Every get() asks each provider again and
 * returns a new instance.
 */
public final class IsConnectedFactory implements Factory<SessionVehicleDataUseCase> {
  private final Provider<TaskExecutor> connectionParamsProvider;

  private final Provider<KaasConfig> configProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<KaasBleClient> bleClientProvider;

  private final Provider<VirtualKeyProvider> virtualKeyProvider;

  private final Provider<VehicleDataController> rabbitDataControllerProvider;

  private final Provider<VehicleDataController> mouseDataControllerProvider;

  public IsConnectedFactory(Provider<TaskExecutor> connectionParamsProvider,
      Provider<KaasConfig> configProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<KaasBleClient> bleClientProvider, Provider<VirtualKeyProvider> virtualKeyProvider,
      Provider<VehicleDataController> rabbitDataControllerProvider,
      Provider<VehicleDataController> mouseDataControllerProvider) {
    this.connectionParamsProvider = connectionParamsProvider;
    this.configProvider = configProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeyProvider = virtualKeyProvider;
    this.rabbitDataControllerProvider = rabbitDataControllerProvider;
    this.mouseDataControllerProvider = mouseDataControllerProvider;
  }

  @Override
  public SessionVehicleDataUseCase get() {
    // The argument order must match the SessionVehicleDataUseCase constructor. The two
    // VehicleDataController providers share a type, so swapping them would still compile.
    return newInstance(connectionParamsProvider.get(), configProvider.get(), sessionManagerProvider.get(), bleClientProvider.get(), virtualKeyProvider.get(), rabbitDataControllerProvider.get(), mouseDataControllerProvider.get());
  }

  /**
   * Static entry point for callers that already hold the dependencies and do not need the
   * providers.
   */
  public static SessionVehicleDataUseCase newInstance(TaskExecutor connectionParams, KaasConfig config,
      SessionManager sessionManager, KaasBleClient bleClient,
      VirtualKeyProvider virtualKeyProvider, VehicleDataController rabbitDataController,
      VehicleDataController mouseDataController) {
    return new SessionVehicleDataUseCase(connectionParams, config, sessionManager, bleClient, virtualKeyProvider, rabbitDataController, mouseDataController);
  }
}
