/*
 * Fills the six dependency fields of a RepositoryFactory from Providers: the five repositories and
 * the RestApi. injectMembers calls get() on each provider in a fixed order and hands each value to
 * a static setter. The setters assign the factory's package-private fields directly, which works
 * because both types share a package. RepositoryFactory's getters throw IllegalStateException
 * while their field is still null, so they only start working after this injection has run.
 */
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RepositoryFactoryMembersInjector implements MembersInjector<RepositoryFactory> {
    private final Provider<ClientDeviceDataRepository> clientDeviceRepositoryProvider;
    
    private final Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
    
    private final Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
    
    private final Provider<RtcSyncRepository> rtcSyncRepositoryProvider;
    
    private final Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;
    
    private final Provider<RestApi> restApiProvider;

    public RepositoryFactoryMembersInjector(Provider<ClientDeviceDataRepository> clientDeviceRepositoryProvider,
        Provider<EcuCommandRepository> ecuCommandRepositoryProvider,
        Provider<EcuMessageRepository> ecuMessageRepositoryProvider,
        Provider<RtcSyncRepository> rtcSyncRepositoryProvider,
        Provider<VirtualKeyRepository> virtualKeyRepositoryProvider,
        Provider<RestApi> restApiProvider) {
        this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
        this.ecuCommandRepositoryProvider = ecuCommandRepositoryProvider;
        this.ecuMessageRepositoryProvider = ecuMessageRepositoryProvider;
        this.rtcSyncRepositoryProvider = rtcSyncRepositoryProvider;
        this.virtualKeyRepositoryProvider = virtualKeyRepositoryProvider;
        this.restApiProvider = restApiProvider;
    }
    
    /**
     * Each provider is asked once per call. If one throws, the fields assigned earlier keep their
     * new values and the later ones stay unset. Calling this again replaces all six fields with
     * fresh provider values.
     */
    @Override
    public final void injectMembers(RepositoryFactory instance) {
        injectClientDeviceRepository(instance, clientDeviceRepositoryProvider.get());
        injectEcuCommandRepository(instance, ecuCommandRepositoryProvider.get());
        injectEcuMessageRepository(instance, ecuMessageRepositoryProvider.get());
        injectRtcSyncRepository(instance, rtcSyncRepositoryProvider.get());
        injectVirtualKeyRepository(instance, virtualKeyRepositoryProvider.get());
        injectRestApi(instance, restApiProvider.get());
    }

    /**
     * The static setters can also be used on their own to set a single field, with no provider
     * involved.
     */
    public static void injectClientDeviceRepository(RepositoryFactory instance, ClientDeviceDataRepository clientDeviceRepository) {
        instance.clientDeviceRepository = clientDeviceRepository;
    }
    
    public static void injectEcuCommandRepository(RepositoryFactory instance, EcuCommandRepository ecuCommandRepository) {
        instance.ecuCommandRepository = ecuCommandRepository;
    }
    
    public static void injectEcuMessageRepository(RepositoryFactory instance, EcuMessageRepository ecuMessageRepository) {
        instance.ecuMessageRepository = ecuMessageRepository;
    }
    
    public static void injectRtcSyncRepository(RepositoryFactory instance, RtcSyncRepository rtcSyncRepository) {
        instance.rtcSyncRepository = rtcSyncRepository;
    }
    
    public static void injectVirtualKeyRepository(RepositoryFactory instance, VirtualKeyRepository virtualKeyRepository) {
        instance.virtualKeyRepository = virtualKeyRepository;
    }
    
    public static void injectRestApi(RepositoryFactory instance, RestApi restApi) {
        instance.restApi = restApi;
    }

}
