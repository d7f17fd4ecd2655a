/*
 * Serves virtual keys from the VirtualKeyStore alone. observeAll, getAllById and
 * getByIdAndPublicKeyOnline return the store's own streams unchanged. clear and save write to the
 * store, and every operation that needs the server is refused. save puts its write off into a
 * Single, while clear acts at once when called.
 */
package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.cache.VirtualKeyStore;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Cache-only data source. getAll, create, update and revoke throw UnsupportedOperationException,
 * so those calls must go through RemoteVirtualKeyDataSource instead.
 */
final class LocalVirtualKeyDataSource implements VirtualKeyDataSource {

    private final VirtualKeyStore cache;

    LocalVirtualKeyDataSource(VirtualKeyStore cache) {
        this.cache = cache;
    }

    @Override
    public final Flowable<List<VirtualKeyEntity>> observeAll() {
        return cache.getAll();
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getAll() {
        // The exception is thrown during the call itself, before any Single exists, so a caller's
        // onError handler never receives it.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final void clear() {
        this.cache.clear();
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getAllById(String id) {
        return this.cache.getAllBy(id);
    }

    @Override
    public final Single<VirtualKeyEntity> getByIdAndPublicKeyOnline(String id, boolean flagClientDevicePublicKeyOnline) {
        return this.cache.getByKey(id, flagClientDevicePublicKeyOnline);
    }

    @Override
    public final Single<List<VirtualKeyEntity>> save(List<VirtualKeyEntity> virtualKeys) {
        // The cache write happens only when the Single is subscribed; if no one subscribes,
        // nothing is saved. It emits the same list it was given.
        return Single.fromCallable(() -> {
            // If saveAll throws, the Single fails with that exception and the list is not emitted.
            cache.saveAll(virtualKeys);
            return virtualKeys;
        });
    }

    @Override
    public final Single<VirtualKeyEntity> create(CreateVirtualKeyJsonRequest request) {
        // As with getAll, this throws at call time instead of returning a failed Single; update
        // and revoke behave the same way.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<VirtualKeyEntity> update(UpdateVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revoke(RevokeVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
