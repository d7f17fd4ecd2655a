/*
 * Supplies the fixed statement that empties ecu_command; EcuCommandDaoImpl.deleteAll acquires it
 * from this shared holder and releases it after use.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class EcuCommandDeleteAllStatement extends SharedSQLiteStatement {
    EcuCommandDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ecu_command";
    }
}
