/*
 * Builds and opens the SQLite database behind RepositoryDatabase and hands out its three DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and validates the
 * ecu_message, virtual_key and ecu_command tables at schema version 10 and relays lifecycle events
 * to registered callbacks. createInvalidationTracker lists the same three tables so reactive
 * queries such as EcuCommandDaoImpl.find re-run after writes. Each DAO getter builds its DAO
 * lazily, once per database instance, passing this database so every DAO shares its transactions
 * and tracker.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandDaoImpl;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDaoImpl;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RepositoryDatabase_Impl extends RepositoryDatabase {
    // Volatile so a DAO set under the lock in its getter is seen fully built by threads that read
    // the field without the lock.
    private volatile VirtualKeyDao virtualKeyDaoInstance;

    private volatile EcuCommandDao ecuCommandDaoInstance;

    private volatile EcuMessageDao ecuMessageDaoInstance;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 10 is the schema version; the two strings after the delegate are identity hashes that
        // RoomOpenHelper checks against room_master_table on open to detect a stored schema that
        // does not match this code.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Called by RoomOpenHelper to build the schema from nothing, so each column list
                // here must agree with onValidateSchema below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ecu_message` (`id` INTEGER NOT NULL, `shared_device_id` TEXT, `serial_number` INTEGER NOT NULL, `encoded_message` TEXT, PRIMARY KEY(`id`))");
                // The primary key is the pair (id, flag_client_device_public_key_online), so the
                // same id can appear more than once, e.g. rows ("k1", 0) and ("k1", 1) can both
                // exist.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `virtual_key` (`id` TEXT NOT NULL, `shared_device_id` TEXT, `bluetooth_name` TEXT, `ecu_message_version` INTEGER NOT NULL, `vk_version` INTEGER NOT NULL, `serial_number` INTEGER NOT NULL, `validity_start_date` INTEGER, `validity_end_date` INTEGER, `interval_start_date` INTEGER, `interval_end_date` INTEGER, `flag_client_device_public_key_online` INTEGER NOT NULL, `client_device_actions_allowed` TEXT, `client_device_number_of_actions_allowed` INTEGER NOT NULL, `shared_device_public_key` TEXT, `shared_device_module_type` TEXT, `signature_middleware` TEXT, `service_uuid` TEXT, `device_filter_key` TEXT, `slotId` INTEGER, PRIMARY KEY(`id`, `flag_client_device_public_key_online`))");
                // Both columns form the key, so one device can hold many commands but each
                // (device, command) pair appears once.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ecu_command` (`shared_device_id` TEXT NOT NULL, `encoded_command` TEXT NOT NULL, PRIMARY KEY(`shared_device_id`, `encoded_command`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records this schema's identity hash in a single row so later opens can compare
                // it with the hash passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f40b9e3de457443eb15aa069ef76a852')");
            }

            // Used for destructive migration: drops all three tables, then tells each registered
            // callback; mCallbacks is null when none were registered, hence the check.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `ecu_message`");
                _db.execSQL("DROP TABLE IF EXISTS `virtual_key`");
                _db.execSQL("DROP TABLE IF EXISTS `ecu_command`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Forwards first-time creation to registered callbacks once the tables exist.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised and callbacks run, so both
                // see the open database.
                mDatabase = _db;
                // Sets up change tracking for the tables listed in createInvalidationTracker; the
                // Flowable from EcuCommandDaoImpl.find depends on it.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's full-text-search content-sync triggers before any migration SQL
                // runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Checked after migrations: for each table in turn, builds the expected TableInfo and
            // compares it with what TableInfo.read finds in the file, returning a failed result
            // with both descriptions at the first mismatch; Room then refuses to open the
            // database.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsEcuMessage = new HashMap<String, TableInfo.Column>(4);
                // Column arguments are name, type, NOT NULL, position in the primary key (1-based,
                // 0 for none), default value and origin; id is NOT NULL at position 1, matching
                // PRIMARY KEY(`id`).
                _columnsEcuMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEcuMessage.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEcuMessage.put("serial_number", new TableInfo.Column("serial_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEcuMessage.put("encoded_message", new TableInfo.Column("encoded_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEcuMessage = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEcuMessage = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEcuMessage = new TableInfo("ecu_message", _columnsEcuMessage, _foreignKeysEcuMessage, _indicesEcuMessage);
                final TableInfo _existingEcuMessage = TableInfo.read(_db, "ecu_message");
                // TableInfo equality compares the table name, columns, foreign keys and indices,
                // so a column differing in nullability, key position or type fails validation.
                if (!_infoEcuMessage.equals(_existingEcuMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "ecu_message(com.solraria.kaas.core.repository.entity.EcuMessageEntity).\n"
                            + " Expected:\n" + _infoEcuMessage + "\n"
                            + " Found:\n" + _existingEcuMessage);
                }
                // Capacity 19 matches the nineteen columns in the CREATE statement for
                // virtual_key.
                final HashMap<String, TableInfo.Column> _columnsVirtualKey = new HashMap<String, TableInfo.Column>(19);
                _columnsVirtualKey.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("bluetooth_name", new TableInfo.Column("bluetooth_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("ecu_message_version", new TableInfo.Column("ecu_message_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("vk_version", new TableInfo.Column("vk_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("serial_number", new TableInfo.Column("serial_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("validity_start_date", new TableInfo.Column("validity_start_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("validity_end_date", new TableInfo.Column("validity_end_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Declared as nullable INTEGER, the same form in which MIGRATION_8_9 adds the two
                // interval columns.
                _columnsVirtualKey.put("interval_start_date", new TableInfo.Column("interval_start_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("interval_end_date", new TableInfo.Column("interval_end_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Key position 2 makes the flag the second part of the composite primary key,
                // after id at position 1.
                _columnsVirtualKey.put("flag_client_device_public_key_online", new TableInfo.Column("flag_client_device_public_key_online", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("client_device_actions_allowed", new TableInfo.Column("client_device_actions_allowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("client_device_number_of_actions_allowed", new TableInfo.Column("client_device_number_of_actions_allowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("shared_device_public_key", new TableInfo.Column("shared_device_public_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("shared_device_module_type", new TableInfo.Column("shared_device_module_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("signature_middleware", new TableInfo.Column("signature_middleware", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("service_uuid", new TableInfo.Column("service_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("device_filter_key", new TableInfo.Column("device_filter_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVirtualKey.put("slotId", new TableInfo.Column("slotId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVirtualKey = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVirtualKey = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVirtualKey = new TableInfo("virtual_key", _columnsVirtualKey, _foreignKeysVirtualKey, _indicesVirtualKey);
                final TableInfo _existingVirtualKey = TableInfo.read(_db, "virtual_key");
                if (!_infoVirtualKey.equals(_existingVirtualKey)) {
                    return new RoomOpenHelper.ValidationResult(false, "virtual_key(com.solraria.kaas.core.repository.entity.VirtualKeyEntity).\n"
                            + " Expected:\n" + _infoVirtualKey + "\n"
                            + " Found:\n" + _existingVirtualKey);
                }
                final HashMap<String, TableInfo.Column> _columnsEcuCommand = new HashMap<String, TableInfo.Column>(2);
                // Positions 1 and 2 mirror PRIMARY KEY(`shared_device_id`, `encoded_command`), and
                // both columns are NOT NULL as the CREATE statement declares.
                _columnsEcuCommand.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEcuCommand.put("encoded_command", new TableInfo.Column("encoded_command", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEcuCommand = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEcuCommand = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEcuCommand = new TableInfo("ecu_command", _columnsEcuCommand, _foreignKeysEcuCommand, _indicesEcuCommand);
                final TableInfo _existingEcuCommand = TableInfo.read(_db, "ecu_command");
                if (!_infoEcuCommand.equals(_existingEcuCommand)) {
                    return new RoomOpenHelper.ValidationResult(false, "ecu_command(com.solraria.kaas.core.repository.entity.EcuCommandEntity).\n"
                            + " Expected:\n" + _infoEcuCommand + "\n"
                            + " Found:\n" + _existingEcuCommand);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f40b9e3de457443eb15aa069ef76a852", "2b6a521dc29ff247da6a9cc40241a171");
        // configuration.name is passed straight through; a null name gives an in-memory database,
        // and the helper calls _openCallback for create, upgrade and open events.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the database configuration builds the helper, so the SQLite
        // implementation comes from how the database was configured.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables or database views, so both maps are empty and only the three named
        // tables are observed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ecu_message","virtual_key","ecu_command");
    }

    @Override
    public final void clearAllTables() {
        // Throws if called on the main thread, since the deletes, checkpoint and VACUUM below
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes run in one transaction; if any fails, the others roll back too.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ecu_message`");
            _db.execSQL("DELETE FROM `virtual_key`");
            _db.execSQL("DELETE FROM `ecu_command`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Forces a full WAL checkpoint so deleted pages leave the write-ahead log; the cursor
            // is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final EcuMessageDao ecuMessageDao() {
        // Fast path without locking once the DAO exists; the second null check under the lock
        // stops two threads that both missed it from each building a DAO.
        if (ecuMessageDaoInstance != null) {
            return ecuMessageDaoInstance;
        } else {
            synchronized(this) {
                if(ecuMessageDaoInstance == null) {
                    ecuMessageDaoInstance = new EcuMessageDaoImpl(this);
                }
                return ecuMessageDaoInstance;
            }
        }
    }

    @Override
    public final VirtualKeyDao virtualKeyDao() {
        // Same lazy, once-per-instance creation as ecuMessageDao.
        if (virtualKeyDaoInstance != null) {
            return virtualKeyDaoInstance;
        } else {
            synchronized(this) {
                if(virtualKeyDaoInstance == null) {
                    virtualKeyDaoInstance = new VirtualKeyDaoImpl(this);
                }
                return virtualKeyDaoInstance;
            }
        }
    }

    @Override
    public final EcuCommandDao ecuCommandDao() {
        // Same lazy, once-per-instance creation as ecuMessageDao.
        if (ecuCommandDaoInstance != null) {
            return ecuCommandDaoInstance;
        } else {
            synchronized(this) {
                if(ecuCommandDaoInstance == null) {
                    ecuCommandDaoInstance = new EcuCommandDaoImpl(this);
                }
                return ecuCommandDaoInstance;
            }
        }
    }
}
