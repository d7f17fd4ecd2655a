/*
 * Supplies the shared DELETE statement that VirtualKeyDaoImpl.clear acquires, runs and releases to
 * remove every virtual_key row.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class VirtualKeyClearStatement extends SharedSQLiteStatement {
    VirtualKeyClearStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM virtual_key";
    }
}
