/*
 * Declares the Room database that groups the ecu_message, virtual_key and ecu_command DAOs, plus
 * two schema migrations for upgrading older database files. RepositoryDatabase_Impl supplies the
 * table creation and DAO construction.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;

public abstract class RepositoryDatabase extends RoomDatabase {

    /**
     * Rebuilds ecu_message in order: rename the old table aside, create the new definition under
     * the old name, copy all four columns so rows keep their ids, then drop the renamed copy.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ecu_message RENAME TO temp_ecu_message");
            database.execSQL("CREATE TABLE ecu_message(id INTEGER PRIMARY KEY NOT NULL, shared_device_id TEXT, serial_number INTEGER NOT NULL, encoded_message TEXT)");
            database.execSQL("INSERT INTO ecu_message(id, shared_device_id, serial_number, encoded_message) " +
                    "SELECT id, shared_device_id, serial_number, encoded_message FROM temp_ecu_message");
            database.execSQL("DROP TABLE temp_ecu_message");
        }
    };

    /**
     * Adds two nullable INTEGER columns; existing rows get NULL in both.
     */
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE virtual_key ADD COLUMN interval_start_date INTEGER");
            database.execSQL("ALTER TABLE virtual_key ADD COLUMN interval_end_date INTEGER");
        }
    };

    public abstract EcuMessageDao ecuMessageDao();
    public abstract VirtualKeyDao virtualKeyDao();

    public abstract EcuCommandDao ecuCommandDao();
}
