/*
 * Dagger factory for DiscoverVehicleDataUseCase. get() resolves all seven providers in constructor
 * order and passes the values to newInstance, which calls the constructor directly.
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
 * Dagger factory that builds a DiscoverVehicleDataUseCase. Every get() asks each provider again and
 * returns a new instance.
 */
public final class DiscoverVehicleDataUseCase_Factory implements Factory<DiscoverVehicleDataUseCase> {
  private final Provider<TaskExecutor> taskExecutorProvider;

  private final Provider<KaasConfig> configProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<KaasBleClient> bleClientProvider;

  private final Provider<SelectedVirtualKeyLoader> virtualKeyProvider;

  /**
   * Which SynthesisService binding each of these two providers carries is fixed by whoever builds
   * the factory; the factory only passes them on by position.
   */
  private final Provider<SynthesisService> rabbitDataControllerProvider;

  private final Provider<SynthesisService> mouseDataControllerProvider;

  /**
   * Stores the providers only; nothing is resolved until get() runs.
   */
  public DiscoverVehicleDataUseCase_Factory(Provider<TaskExecutor> taskExecutorProvider,
      Provider<KaasConfig> configProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<KaasBleClient> bleClientProvider, Provider<SelectedVirtualKeyLoader> virtualKeyProvider,
      Provider<SynthesisService> rabbitDataControllerProvider,
      Provider<SynthesisService> mouseDataControllerProvider) {
    this.taskExecutorProvider = taskExecutorProvider;
    this.configProvider = configProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeyProvider = virtualKeyProvider;
    this.rabbitDataControllerProvider = rabbitDataControllerProvider;
    this.mouseDataControllerProvider = mouseDataControllerProvider;
  }

  @Override
  public DiscoverVehicleDataUseCase get() {
    // The argument order must match the DiscoverVehicleDataUseCase constructor. The two
    // SynthesisService providers share a type, so swapping them would still compile.
    return newInstance(taskExecutorProvider.get(), configProvider.get(), sessionManagerProvider.get(), bleClientProvider.get(), virtualKeyProvider.get(), rabbitDataControllerProvider.get(), mouseDataControllerProvider.get());
  }

  /**
   * Static entry that builds the use case from values already in hand, without going through any
   * Provider.
   */
  public static DiscoverVehicleDataUseCase newInstance(TaskExecutor taskExecutor, KaasConfig config,
      SessionManager sessionManager, KaasBleClient bleClient,
      SelectedVirtualKeyLoader virtualKeyProvider, SynthesisService rabbitDataController,
      SynthesisService mouseDataController) {
    return new DiscoverVehicleDataUseCase(taskExecutor, config, sessionManager, bleClient, virtualKeyProvider, rabbitDataController, mouseDataController);
  }
}
