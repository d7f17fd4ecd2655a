/*
 * Binds an EcuCommand into a DELETE matching a row on both shared_device_id and encoded_command;
 * EcuCommandDaoImpl.delete runs it once per entity through handleMultiple. Placeholder 1 takes the
 * device id and 2 the command; a null field binds SQL NULL, and since = NULL never holds, that
 * entity deletes nothing.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommand;

final class EcuCommandDeletionAdapter extends EntityDeletionOrUpdateAdapter<EcuCommand> {
    EcuCommandDeletionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `ecu_command` WHERE `shared_device_id` = ? AND `encoded_command` = ?";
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
