/*
 * Builds DisconnectDeviceUseCase instances for Dagger. It keeps one provider per dependency and,
 * on each get, asks every provider for a value and passes the values to the constructor through
 * the static create method.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DisconnectDeviceUseCase_Factory implements Factory<DisconnectDeviceUseCase> {

    private Provider<KaasConfig> configProvider;
    private Provider<KaasBleClient> bleClientProvider;
    private Provider<com.solraria.kaas.library.preferences.SessionPrefsStore> preferencesProvider;
    private Provider<com.solraria.kaas.library.executor.TaskExecutor> taskExecutorProvider;
    private Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyLoader> selectedVirtualKeyLoaderProvider;

    /**
     * The providers are only stored here and none is called until get, so building the factory
     * builds no dependency.
     */
    public DisconnectDeviceUseCase_Factory(Provider<KaasConfig> configProvider,
            Provider<KaasBleClient> bleClientProvider,
            Provider<com.solraria.kaas.library.preferences.SessionPrefsStore> preferencesProvider,
            Provider<com.solraria.kaas.library.executor.TaskExecutor> taskExecutorProvider,
            Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyLoader> selectedVirtualKeyLoaderProvider) {
        this.configProvider = configProvider;
        this.bleClientProvider = bleClientProvider;
        this.preferencesProvider = preferencesProvider;
        this.taskExecutorProvider = taskExecutorProvider;
        this.selectedVirtualKeyLoaderProvider = selectedVirtualKeyLoaderProvider;
    }

    /**
     * Arguments reach the constructor in its own order, which differs from the field order above:
     * the task executor comes first.
     */
    public static DisconnectDeviceUseCase create(com.solraria.kaas.library.executor.TaskExecutor taskExecutor, KaasConfig config, com.solraria.kaas.library.preferences.SessionPrefsStore preferences, KaasBleClient bleClient, com.solraria.kaas.library.internal.SelectedVirtualKeyLoader selectedVirtualKeyLoader) {
        return new DisconnectDeviceUseCase(taskExecutor, config, preferences, bleClient, selectedVirtualKeyLoader);
    }

    @Override
    public DisconnectDeviceUseCase get() {
        // Each call constructs a new DisconnectDeviceUseCase; whether its dependencies are shared
        // depends on what the providers return.
        return create(taskExecutorProvider.get(), configProvider.get(), preferencesProvider.get(), bleClientProvider.get(), selectedVirtualKeyLoaderProvider.get());
    }
}
