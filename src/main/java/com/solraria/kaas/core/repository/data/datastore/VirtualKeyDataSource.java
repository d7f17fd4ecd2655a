/*
 * Contract shared by the network-backed and cache-backed sources of virtual keys. Reads come back
 * either as a Flowable that keeps emitting or as a Single that emits once. Changes to keys go
 * through the create, update and revoke requests.
 */
package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * One source of virtual keys: the backend (merged into the cache) or the cache alone.
 */
public interface VirtualKeyDataSource {
    Flowable<List<VirtualKeyEntity>> observeAll();
    Single<List<VirtualKeyEntity>> getAll();
    /**
     * Returns void, so it acts at call time and gives no completion signal. The remote source
     * throws UnsupportedOperationException from this and from save, getAllById and
     * getByIdAndPublicKeyOnline.
     */
    void clear();
    Single<List<VirtualKeyEntity>> getAllById(String id);
    Single<VirtualKeyEntity> getByIdAndPublicKeyOnline(String id, boolean flagClientDevicePublicKeyOnline);
    Single<List<VirtualKeyEntity>> save(List<VirtualKeyEntity> virtualKeys);
    Single<VirtualKeyEntity> create(CreateVirtualKeyJsonRequest request);
    Single<VirtualKeyEntity> update(UpdateVirtualKeyJsonRequest request);
    Single<RevokeVirtualKeyJsonResponse> revoke(RevokeVirtualKeyJsonRequest request);
}
