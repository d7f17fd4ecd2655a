package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * ECU messages the shared devices need, fetched from the backend and cached.
 */
public interface EcuMessageRepository extends Parcelable {
    Flowable<List<EcuMessagePrivate>> getEcuMessages();
    Flowable<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId);
    Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDeviceIds);
    void evictAll();
}
