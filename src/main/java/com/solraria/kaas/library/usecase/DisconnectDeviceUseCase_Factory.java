package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DisconnectDeviceUseCase_Factory implements Factory<DisconnectDeviceUseCase> {

    private Provider<KaasConfig> configProvider;
    private Provider<KaasBleClient> bleClientProvider;
    private Provider<com.solraria.kaas.library.preferences.SessionPrefsStore> preferencesProvider;
    private Provider<com.solraria.kaas.library.executor.TaskExecutor> contextProvider;
    private Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyLoader> settingsStoreProvider;

    public DisconnectDeviceUseCase_Factory(Provider<KaasConfig> configProvider,
            Provider<KaasBleClient> bleClientProvider,
            Provider<com.solraria.kaas.library.preferences.SessionPrefsStore> preferencesProvider,
            Provider<com.solraria.kaas.library.executor.TaskExecutor> contextProvider,
            Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyLoader> settingsStoreProvider) {
        this.configProvider = configProvider;
        this.bleClientProvider = bleClientProvider;
        this.preferencesProvider = preferencesProvider;
        this.contextProvider = contextProvider;
        this.settingsStoreProvider = settingsStoreProvider;
    }

    public static DisconnectDeviceUseCase create(com.solraria.kaas.library.executor.TaskExecutor context, KaasConfig config, com.solraria.kaas.library.preferences.SessionPrefsStore preferences, KaasBleClient bleClient, com.solraria.kaas.library.internal.SelectedVirtualKeyLoader settingsStore) {
        return new DisconnectDeviceUseCase(context, config, preferences, bleClient, settingsStore);
    }

    @Override
    public DisconnectDeviceUseCase get() {
        return create(contextProvider.get(), configProvider.get(), preferencesProvider.get(), bleClientProvider.get(), settingsStoreProvider.get());
    }
}
