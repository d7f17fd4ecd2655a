/*
 * Supplies ReadRawVehicleDataUseCase to the dependency graph: the constructor keeps six providers,
 * and get() takes one value from each and passes them to newInstance, which calls the use case
 * constructor in the same argument order. Code that already holds the dependencies can call
 * newInstance directly and skip the providers.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for ReadRawVehicleDataUseCase. Each get() resolves all six providers and creates a fresh
 * instance.
 */
public final class ReadRawVehicleDataUseCase_Factory implements Factory<ReadRawVehicleDataUseCase> {
  private final Provider<TaskExecutor> taskExecutorProvider;

  private final Provider<KaasConfig> configProvider;

  private final Provider<KaasBleClient> bleClientProvider;

  private final Provider<SelectedVirtualKeyLoader> virtualKeyProvider;

  /**
   * Feeds the use case parameter qualified RabbitVehicleDataController; this class carries no
   * qualifier, so the pairing depends on which provider the caller passes in this slot.
   */
  private final Provider<SynthesisService> rabbitDataControllerProvider;

  /**
   * Likewise feeds the MouseVehicleDataController parameter, and swapping the two providers would
   * still compile.
   */
  private final Provider<SynthesisService> mouseDataControllerProvider;

  public ReadRawVehicleDataUseCase_Factory(Provider<TaskExecutor> taskExecutorProvider,
      Provider<KaasConfig> configProvider, Provider<KaasBleClient> bleClientProvider,
      Provider<SelectedVirtualKeyLoader> virtualKeyProvider,
      Provider<SynthesisService> rabbitDataControllerProvider,
      Provider<SynthesisService> mouseDataControllerProvider) {
    this.taskExecutorProvider = taskExecutorProvider;
    this.configProvider = configProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeyProvider = virtualKeyProvider;
    this.rabbitDataControllerProvider = rabbitDataControllerProvider;
    this.mouseDataControllerProvider = mouseDataControllerProvider;
  }

  @Override
  public ReadRawVehicleDataUseCase get() {
    // rabbitDataController and mouseDataController share a type, so only their position tells them
    // apart. Keep this order in step with the constructor.
    return newInstance(taskExecutorProvider.get(), configProvider.get(), bleClientProvider.get(), virtualKeyProvider.get(), rabbitDataControllerProvider.get(), mouseDataControllerProvider.get());
  }

  /**
   * Adds no checks of its own and builds a new use case on every call, handing each argument over
   * unchanged.
   */
  public static ReadRawVehicleDataUseCase newInstance(TaskExecutor taskExecutor, KaasConfig config,
      KaasBleClient bleClient, SelectedVirtualKeyLoader virtualKeyProvider,
      SynthesisService rabbitDataController, SynthesisService mouseDataController) {
    return new ReadRawVehicleDataUseCase(taskExecutor, config, bleClient, virtualKeyProvider, rabbitDataController, mouseDataController);
  }
}
