package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * One source of ECU messages: the backend (merged into the cache) or the cache alone.
 */
public interface EcuMessageRepository
{
    Flowable<List<EcuMessageEntity>> getEcuMessages();

    Flowable<List<EcuMessageEntity>> getEcuMessages(String sharedDeviceId);

    Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds);

    void clearEcuMessages();
}
