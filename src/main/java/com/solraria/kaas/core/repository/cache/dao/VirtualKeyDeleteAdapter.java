/*
 * Deletes the virtual_key row matching an entity's id and flag_client_device_public_key_online;
 * VirtualKeyDaoImpl.delete runs it once per entity inside one transaction.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

final class VirtualKeyDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    VirtualKeyDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `virtual_key` WHERE `id` = ? AND `flag_client_device_public_key_online` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, Object value) {
        // Uses a raw adapter type, so a non-VirtualKeyEntity argument fails here with
        // ClassCastException.
        VirtualKeyEntity virtualKey = (VirtualKeyEntity) value;
        if (virtualKey.getId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, virtualKey.getId());
        }
        // The flag binds as 1 or 0, the same encoding the insert and update adapters write, so an
        // entity deletes only the row stored with its current flag value.
        final int _tmp_9 = virtualKey.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(2, _tmp_9);
    }
}
