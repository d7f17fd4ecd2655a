/*
 * Fetches virtual keys from the backend, reconciles them with the cached keys, and then serves
 * reads from the cache. observeAll and getAll both zip one backend fetch with the first cache
 * snapshot and pass the two lists to merge, which writes into the cache. Both then read back from
 * the cache rather than returning the backend list. create and update store each backend result in
 * the cache, revoke deletes cached keys by id, and the local-only operations throw.
 */
package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.cache.VirtualKeyStore;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public final class RemoteVirtualKeyDataSource implements VirtualKeyDataSource {

    private final RestApi restApi;
    private final VirtualKeyStore cache;

    public RemoteVirtualKeyDataSource(RestApi restApi, VirtualKeyStore cache) {
        this.restApi = restApi;
        this.cache = cache;
    }

    @Override
    public final Flowable<List<VirtualKeyEntity>> observeAll() {
        // A failed getVirtualKeys call fails the stream, with no cached fallback. Once merge has
        // updated the cache, the stream switches to the cache's live emissions. ReplayingShare
        // shares one upstream subscription among all subscribers and hands late subscribers the
        // last list.
        return Single.zip(restApi.getVirtualKeys(), cache.getAll().firstOrError(), this::merge)
                .toFlowable().flatMap(ignored -> cache.getAll()).compose(ReplayingShare.instance());
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getAll() {
        // This is the one-shot variant: it takes only the first cache emission after merge, so the
        // result reflects the state merge just wrote.
        return Single.zip(restApi.getVirtualKeys(), cache.getAll().firstOrError(), this::merge)
                .flatMap(ignored -> cache.getAll().firstOrError());
    }

    /**
     * Local keys with no matching backend entry (same shared device id, id and
     * public-key-online flag) are passed to merge alongside the backend list.
     */
    private List<VirtualKeyEntity> merge(List<VirtualKeyEntity> virtualKeys, List<VirtualKeyEntity> localVirtualKeys) {
        // Example: take local keys A (id 1, online true) and B (id 2, online true), and backend
        // keys A (id 1, online true) and B (id 2, online false). Only B ends up in mergedList,
        // because its online flag differs. A backend key with a null shared device id or null id
        // throws NullPointerException here.
        List<VirtualKeyEntity> mergedList = new ArrayList<>();
        for (VirtualKeyEntity localKey : localVirtualKeys) {
            boolean isTheSame = false;
            for (VirtualKeyEntity backendKey : virtualKeys) {
                if (backendKey.getSharedDeviceId().equals(localKey.getSharedDeviceId())
                    && backendKey.getId().equals(localKey.getId())
                    && backendKey.isFlagClientDevicePublicKeyOnline() == localKey.isFlagClientDevicePublicKeyOnline()) {
                    isTheSame = true;
                    break;
                }
            }
            if (!isTheSame) {
                mergedList.add(localKey);
            }
        }

        cache.replace(mergedList, virtualKeys);
        // Both callers ignore this return value and reread the cache instead.
        return virtualKeys;
    }

    @Override
    public final void clear() {
        // This and the other unsupported operations throw at call time instead of returning a
        // failed stream.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<VirtualKeyEntity>> save(List<VirtualKeyEntity> virtualKeys) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getAllById(String id) {
        throw new UnsupportedOperationException("Operation is not available!!!");

    }

    @Override
    public final Single<VirtualKeyEntity> getByIdAndPublicKeyOnline(String id, boolean flagClientDevicePublicKeyOnline) {
        throw new UnsupportedOperationException("Operation is not available!!!");

    }

    @Override
    public final Single<VirtualKeyEntity> create(CreateVirtualKeyJsonRequest request) {
        // doOnSuccess saves the entity before it reaches the subscriber. If save throws, the
        // Single fails instead.
        return restApi.createVirtualKey(request).doOnSuccess(cache::save);
    }

    @Override
    public final Single<VirtualKeyEntity> update(UpdateVirtualKeyJsonRequest request) {
        return restApi.updateVirtualKey(request).doOnSuccess(cache::save);
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revoke(RevokeVirtualKeyJsonRequest request) {
        // After a successful revoke, deletes every cached key whose id equals the
        // request id, then emits the backend response. If the cache lookup fails, the Single fails
        // even though the backend revoke went through.
        return restApi.revokeVirtualKey(request)
            .flatMap(responseList -> cache.getAllBy(request.getId()).doOnSuccess(cache::delete).map(ignoredList -> responseList));
    }
}
