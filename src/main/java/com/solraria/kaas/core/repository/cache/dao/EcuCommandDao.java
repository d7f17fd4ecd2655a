package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The ecu_command table: commands waiting to be sent up to the backend.
 */
public interface EcuCommandDao {
    void insert(EcuCommand... ecuCommands);
    void delete(EcuCommand... ecuCommands);
    void deleteAll();
    List<EcuCommand> getAll();
    void update(EcuCommand... ecuCommands);
    Flowable<List<EcuCommand>> find(String sharedDeviceId);
}
