package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.preferences.KeyMarkStore;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.ecu.EcuCommandForwarder;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizerImpl;
import com.solraria.kaas.library.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for ConnectVehicleUseCase; each get() resolves all eleven providers again and builds a new
 * command.
 */
public final class ConnectVehicleUseCase_Factory implements Factory<ConnectVehicleUseCase> {
  private Provider<TaskExecutor> taskExecutor;

  private Provider<KaasConfig> appConfig;

  private Provider<SessionManager> sessionManager;

  private Provider<KaasBleClient> bleClient;

  private Provider<VirtualKeyRepository> virtualKeyRepository;

  private Provider<SelectedVirtualKeyLoader> deviceStore;

  /**
   * Typed as the concrete TimeSynchronizerImpl, so the binding has to supply that class, not an
   * interface.
   */
  private Provider<TimeSynchronizerImpl> timeSynchronizer;

  private Provider<SecurityController> securityController;

  private Provider<EcuMessageSender> msgIdResourceUri;

  private Provider<EcuCommandForwarder> repository;

  private Provider<KeyMarkStore> keyMarker;

  public ConnectVehicleUseCase_Factory(Provider<TaskExecutor> taskExecutor,
      Provider<KaasConfig> appConfig,
      Provider<SessionManager> sessionManager,
      Provider<KaasBleClient> bleClient,
      Provider<VirtualKeyRepository> virtualKeyRepository,
      Provider<SelectedVirtualKeyLoader> deviceStore,
      Provider<TimeSynchronizerImpl> timeSynchronizer,
      Provider<SecurityController> securityController,
      Provider<EcuMessageSender> msgIdResourceUri,
      Provider<EcuCommandForwarder> repository,
      Provider<KeyMarkStore> keyMarker) {
    this.taskExecutor = taskExecutor;
    this.appConfig = appConfig;
    this.sessionManager = sessionManager;
    this.bleClient = bleClient;
    this.virtualKeyRepository = virtualKeyRepository;
    this.deviceStore = deviceStore;
    this.timeSynchronizer = timeSynchronizer;
    this.securityController = securityController;
    this.msgIdResourceUri = msgIdResourceUri;
    this.repository = repository;
    this.keyMarker = keyMarker;
  }

  @Override
  public final ConnectVehicleUseCase get() {
    // All eleven arguments have distinct types, so putting them out of constructor order fails to
    // compile rather than miswiring.
    return new ConnectVehicleUseCase(
            taskExecutor.get(),
            appConfig.get(),
            sessionManager.get(),
            bleClient.get(),
            virtualKeyRepository.get(),
            deviceStore.get(),
            timeSynchronizer.get(),
            securityController.get(),
            msgIdResourceUri.get(),
            repository.get(),
            keyMarker.get());
  }

  /**
   * Builds the command from dependencies the caller already holds, without going through the
   * providers.
   */
  public static ConnectVehicleUseCase create(TaskExecutor param0,
                                   KaasConfig param1,
                                   SessionManager param2,
                                   KaasBleClient param3,
                                   VirtualKeyRepository param4,
                                   SelectedVirtualKeyLoader param5,
                                   TimeSynchronizerImpl param6,
                                   SecurityController param7,
                                   EcuMessageSender param8,
                                   EcuCommandForwarder param9,
                                   KeyMarkStore param10) {
    return new ConnectVehicleUseCase(
            param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10);
  }
}
