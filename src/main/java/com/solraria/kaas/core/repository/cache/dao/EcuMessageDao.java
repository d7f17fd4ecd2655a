package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The ecu_message table. The Flowables emit again whenever the table changes.
 */
public interface EcuMessageDao {
    void insert(EcuMessageEntity... ecuMessages);
    void delete(EcuMessageEntity... ecuMessages);
    void deleteAll();
    Flowable<List<EcuMessageEntity>> getAll();
    Flowable<List<EcuMessageEntity>> getBySharedDeviceId(String sharedDeviceId);
}
