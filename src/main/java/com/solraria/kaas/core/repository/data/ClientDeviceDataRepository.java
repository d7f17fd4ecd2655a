/*
 * Implements the client device repository by passing each update request to the repository that
 * the injected provider returns and handing back that repository's Single unchanged, so its
 * success, failure and threading all come from that repository.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.data.datastore.ClientDeviceRepositoryProvider;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * {@link ClientDeviceRepository} data repository implementation.
 */
@Singleton
public class ClientDeviceDataRepository implements ClientDeviceRepository {

    private final ClientDeviceRepositoryProvider clientDeviceDataStoreFactory;

    /**
     * Constructs a {@link ClientDeviceRepository}.
     */
    @Inject
    public ClientDeviceDataRepository(ClientDeviceRepositoryProvider clientDeviceDataStoreFactory) {
        this.clientDeviceDataStoreFactory = clientDeviceDataStoreFactory;
    }

    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request) {
        // The provider is asked again on each call, so no repository is cached here.
        return clientDeviceDataStoreFactory.getClientDeviceRepository().updateClientDevice(request);
    }
}
