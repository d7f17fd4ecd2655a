package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

/**
 * Store that updates the client device on the backend.
 */
public interface ClientDeviceRepository {
    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
