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

  private final Provider<SynthesisService> dataControllerProvider;

  private final Provider<SynthesisService> secondDataControllerProvider;

  public ReadRawVehicleDataUseCase_Factory(Provider<TaskExecutor> taskExecutorProvider,
      Provider<KaasConfig> configProvider, Provider<KaasBleClient> bleClientProvider,
      Provider<SelectedVirtualKeyLoader> virtualKeyProvider,
      Provider<SynthesisService> dataControllerProvider,
      Provider<SynthesisService> secondDataControllerProvider) {
    this.taskExecutorProvider = taskExecutorProvider;
    this.configProvider = configProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeyProvider = virtualKeyProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.secondDataControllerProvider = secondDataControllerProvider;
  }

  @Override
  public ReadRawVehicleDataUseCase get() {
    // dataController and secondDataController share a type, so only their position tells them
    // apart. Keep this order in step with the constructor.
    return newInstance(taskExecutorProvider.get(), configProvider.get(), bleClientProvider.get(), virtualKeyProvider.get(), dataControllerProvider.get(), secondDataControllerProvider.get());
  }

  public static ReadRawVehicleDataUseCase newInstance(TaskExecutor taskExecutor, KaasConfig config,
      KaasBleClient bleClient, SelectedVirtualKeyLoader virtualKeyProvider,
      SynthesisService dataController, SynthesisService secondDataController) {
    return new ReadRawVehicleDataUseCase(taskExecutor, config, bleClient, virtualKeyProvider, dataController, secondDataController);
  }
}
