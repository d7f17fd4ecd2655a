/*
 * Binds an EcuCommand into an UPDATE on ecu_command that finds the row by both key columns and
 * writes the same two values back into them.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommand;

/**
 * Updates the row with the same composite key (shared_device_id, encoded_command).
 */
final class EcuCommandUpdateAdapter extends EntityDeletionOrUpdateAdapter<EcuCommand> {
    EcuCommandUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `ecu_command` SET `shared_device_id` = ?,`encoded_command` = ? "
                + "WHERE `shared_device_id` = ? AND `encoded_command` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, EcuCommand entity) {
        // The loop runs twice, with offset 0 and then 2. It binds the shared device id and the
        // command to placeholders 1,2 (SET) and then 3,4 (WHERE), with the same values each time.
        // A null field binds NULL in the WHERE, which "=" never matches, so such an entity updates
        // no row.
        for (int offset = 0; offset <= 2; offset += 2) {
            if (entity.getSharedDeviceId() == null) {
                stmt.bindNull(offset + 1);
            } else {
                stmt.bindString(offset + 1, entity.getSharedDeviceId());
            }
            if (entity.getEncodedCommand() == null) {
                stmt.bindNull(offset + 2);
            } else {
                stmt.bindString(offset + 2, entity.getEncodedCommand());
            }
        }
    }
}
