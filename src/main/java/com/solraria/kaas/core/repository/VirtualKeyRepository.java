/*
 * Declares key access as Rx types: the list getters return Flowables, while lookups, refresh,
 * update, create and revoke return Singles with one result or an error. Extending Parcelable lets
 * an implementation be written to a Parcel and rebuilt from it.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Virtual keys of the backend, cached in the local database.
 */
public interface VirtualKeyRepository extends Parcelable {
    Flowable<List<VirtualKeyPrivate>> getVirtualKeys();
    Flowable<List<VirtualKeyPrivate>> getLocalVirtualKeys();
    Single<List<VirtualKeyPrivate>> refreshVirtualKeys();
    /**
     * This overload yields a list for one id, while the two-argument one below yields a single
     * key.
     */
    Single<List<VirtualKeyPrivate>> getVirtualKey(String id);
    Single<VirtualKeyPrivate> getVirtualKey(String id, boolean flagClientDevicePublicKeyOnline);
    void evictAll();
    Single<List<VirtualKeyPrivate>> updateVirtualKeys(List<VirtualKeyPrivate> virtualKeys);
    Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request);
    Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request);
    Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);
}
