/*
 * Binds an EcuCommand into an INSERT OR REPLACE on ecu_command, which EcuCommandDaoImpl.insert
 * runs once per entity. Because both columns form the primary key, inserting a pair that already
 * exists replaces that row, so inserting ("d1", "A") twice leaves one row. Placeholder 1 takes the
 * device id, 2 the command.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommand;

final class EcuCommandInsertionAdapter extends EntityInsertionAdapter<EcuCommand> {
    EcuCommandInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `ecu_command` (`shared_device_id`,`encoded_command`) VALUES (?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, EcuCommand entity) {
        if (entity.getSharedDeviceId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getSharedDeviceId());
        }
        if (entity.getEncodedCommand() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity.getEncodedCommand());
        }
    }
}
