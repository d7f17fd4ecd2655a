package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The virtual_key table, keyed by id and public-key-online flag.
 */
public abstract class VirtualKeyDao {
    public abstract void insert(VirtualKeyEntity... virtualKeys);
    public abstract void delete(VirtualKeyEntity... virtualKeys);
    public abstract void update(VirtualKeyEntity... virtualKeys);
    public abstract void clear();
    public abstract Flowable<List<VirtualKeyEntity>> getAll();
    public abstract List<VirtualKeyEntity> getById(String id);
    public abstract VirtualKeyEntity getByIdAndPublicKeyOnline(String id, boolean flagClientDevicePublicKeyOnline);

    /**
     * Replaces the keys held locally by those of the repository; the implementation runs it in one
     * transaction.
     */
    public void sync(List<VirtualKeyEntity> virtualKeysAvailableLocally, List<VirtualKeyEntity> virtualKeysInRepository) {
        delete(virtualKeysAvailableLocally.toArray(new VirtualKeyEntity[0]));
        insert(virtualKeysInRepository.toArray(new VirtualKeyEntity[0]));
    }
}
