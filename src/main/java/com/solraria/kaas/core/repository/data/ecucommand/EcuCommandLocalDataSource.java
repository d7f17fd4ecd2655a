package com.solraria.kaas.core.repository.data.ecucommand;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.entity.EcuCommand;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Cache-only data source. getAll, create, update and revoke throw UnsupportedOperationException,
 * so those calls must go through EcuCommandRepositoryImpl instead.
 */
final class EcuCommandLocalDataSource implements EcuCommandDataSource {

    private final EcuCommandCache cache;

    EcuCommandLocalDataSource(EcuCommandCache ecuCommandCache) {
        this.cache = ecuCommandCache;
    }

    @Override
    public final Flowable<List<EcuCommand>> observeAll() {
        return cache.observeAll();
    }

    @Override
    public final Single<List<EcuCommand>> getAll() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final void clear() {
        this.cache.clear();
    }

    @Override
    public final Single<List<EcuCommand>> getAllBySerialNumber(String serialNumber) {
        return this.cache.getAllBySerialNumber(serialNumber);
    }

    @Override
    public final Single<EcuCommand> getBySharedDeviceId(String sharedDeviceId, boolean isEcu) {
        return this.cache.getBySharedDeviceId(sharedDeviceId, isEcu);
    }

    @Override
    public final Single<List<EcuCommand>> save(List<EcuCommand> ecuCommandList) {
        // The cache write happens only when the Single is subscribed; if no one subscribes,
        // nothing is saved. It emits the same list it was given.
        return Single.fromCallable(() -> {
            cache.save(ecuCommandList);
            return ecuCommandList;
        });
    }

    @Override
    public final Single<EcuCommand> create(CreateVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<EcuCommand> update(UpdateVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revoke(RevokeVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
