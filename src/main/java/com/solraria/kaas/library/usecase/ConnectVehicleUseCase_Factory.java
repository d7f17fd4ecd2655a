/*
 * Builds ConnectVehicleUseCase instances for dependency injection. The constructor only stores one
 * Provider per dependency, and get() asks each provider for a value and passes the values on in
 * the order the use case constructor declares them. create() does the same from instances the
 * caller already has. Each call constructs a separate use case, and each one keeps its own
 * running-attempt subscription, so a new attempt cancels only an earlier attempt on that same
 * instance.
 */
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
  /**
   * Supplies the executor that the use case hands to its base class and also turns into the
   * scheduler for key loading, scan and connection.
   */
  private Provider<TaskExecutor> taskExecutor;

  private Provider<KaasConfig> appConfig;

  /**
   * buildFlowable checks this session state first, so a closed session fails with
   * SessionClosedException before any attempt starts.
   */
  private Provider<SessionManager> sessionManager;

  /**
   * The client that scans for the vehicle by the key's Bluetooth name.
   */
  private Provider<KaasBleClient> bleClient;

  private Provider<VirtualKeyRepository> virtualKeyRepository;

  /**
   * Supplies the selected virtual key. Its Bluetooth name drives the scan, and its module type
   * decides between the RCK_2 and Rabbit authenticators.
   */
  private Provider<SelectedVirtualKeyLoader> selectedVirtualKeyLoader;

  /**
   * Typed as the concrete TimeSynchronizerImpl, so the binding has to supply that class, not an
   * interface.
   */
  private Provider<TimeSynchronizerImpl> timeSynchronizer;

  /**
   * This provider and the next three, together with the time synchronizer and the key repository,
   * are passed into whichever authenticator the use case builds for a fresh connection.
   */
  private Provider<SecurityController> securityController;

  private Provider<EcuMessageSender> ecuMessageSender;

  private Provider<EcuCommandForwarder> ecuCommandForwarder;

  private Provider<KeyMarkStore> keyMarker;

  /**
   * No provider is queried here. Values are only pulled when get() runs.
   */
  public ConnectVehicleUseCase_Factory(Provider<TaskExecutor> taskExecutor,
      Provider<KaasConfig> appConfig,
      Provider<SessionManager> sessionManager,
      Provider<KaasBleClient> bleClient,
      Provider<VirtualKeyRepository> virtualKeyRepository,
      Provider<SelectedVirtualKeyLoader> selectedVirtualKeyLoader,
      Provider<TimeSynchronizerImpl> timeSynchronizer,
      Provider<SecurityController> securityController,
      Provider<EcuMessageSender> ecuMessageSender,
      Provider<EcuCommandForwarder> ecuCommandForwarder,
      Provider<KeyMarkStore> keyMarker) {
    this.taskExecutor = taskExecutor;
    this.appConfig = appConfig;
    this.sessionManager = sessionManager;
    this.bleClient = bleClient;
    this.virtualKeyRepository = virtualKeyRepository;
    this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
    this.timeSynchronizer = timeSynchronizer;
    this.securityController = securityController;
    this.ecuMessageSender = ecuMessageSender;
    this.ecuCommandForwarder = ecuCommandForwarder;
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
            selectedVirtualKeyLoader.get(),
            timeSynchronizer.get(),
            securityController.get(),
            ecuMessageSender.get(),
            ecuCommandForwarder.get(),
            keyMarker.get());
  }

  /**
   * Builds the command from dependencies the caller already holds, without going through the
   * providers.
   */
  public static ConnectVehicleUseCase create(TaskExecutor taskExecutor,
                                   KaasConfig appConfig,
                                   SessionManager sessionManager,
                                   KaasBleClient bleClient,
                                   VirtualKeyRepository virtualKeyRepository,
                                   SelectedVirtualKeyLoader selectedVirtualKeyLoader,
                                   TimeSynchronizerImpl timeSynchronizer,
                                   SecurityController securityController,
                                   EcuMessageSender ecuMessageSender,
                                   EcuCommandForwarder ecuCommandForwarder,
                                   KeyMarkStore keyMarker) {
    // Same argument order as get(), so both paths build an identical use case from the same
    // inputs.
    return new ConnectVehicleUseCase(
            taskExecutor, appConfig, sessionManager, bleClient, virtualKeyRepository, selectedVirtualKeyLoader, timeSynchronizer, securityController, ecuMessageSender, ecuCommandForwarder, keyMarker);
  }
}
