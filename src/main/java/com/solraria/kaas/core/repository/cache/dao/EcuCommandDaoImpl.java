/*
 * Reads and writes rows of the ecu_command table, each a pair of a shared device id and an encoded
 * command. Each write method opens a Room transaction, hands the entities to an adapter built once
 * in the constructor, and commits only if every entity succeeds. getAll reads the table once,
 * while find returns a Flowable that Room re-runs whenever ecu_command changes. The adapters and
 * the delete-all statement are shared by every call on this instance.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EcuCommandDaoImpl implements EcuCommandDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<EcuCommand> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<EcuCommand> deletionAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    private final EntityDeletionOrUpdateAdapter<EcuCommand> updateAdapter;

    public EcuCommandDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EcuCommandInsertionAdapter(database);
        this.deletionAdapter = new EcuCommandDeletionAdapter(database);
        this.deleteAllStatement = new EcuCommandDeleteAllStatement(database);
        this.updateAdapter = new EcuCommandUpdateAdapter(database);
    }

    @Override
    public final void insert(EcuCommand... ecuCommandEntities) {
        // Room check run before any blocking work; it throws rather than let this call run inside
        // a suspending transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Every entity is written inside this one transaction, so a failure on the third of
            // five entities rolls back the first two as well; an empty argument list commits
            // nothing.
            insertionAdapter.insert(ecuCommandEntities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void delete(EcuCommand... ecuCommandEntities) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Binds and runs the delete once per entity; an entity with no matching row deletes
            // nothing and raises no error.
            deletionAdapter.handleMultiple(ecuCommandEntities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and returned to the pool in the finally
        // block, after the transaction ends, so it is released even when the delete throws.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }

    @Override
    public final List<EcuCommand> getAll() {
        final String _sql = "SELECT * FROM ecu_command";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // The cursor's row count sizes the list up front; an empty table gives an empty list,
            // never null.
            final List<EcuCommand> _result = new ArrayList<EcuCommand>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                // Indexes are looked up per row; a missing column yields -1 and that field is left
                // as the new EcuCommand sets it, rather than throwing as find does.
                final int _cursorIndexOfSharedDeviceId = _cursor.getColumnIndex("shared_device_id");
                final int _cursorIndexOfEncodedCommand = _cursor.getColumnIndex("encoded_command");
                final EcuCommand _item;
                _item = new EcuCommand();
                if (_cursorIndexOfSharedDeviceId != -1) {
                    final String _tmpSharedDeviceId;
                    _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
                    _item.setSharedDeviceId(_tmpSharedDeviceId);
                }
                if (_cursorIndexOfEncodedCommand != -1) {
                    final String _tmpEncodedCommand;
                    _tmpEncodedCommand = _cursor.getString(_cursorIndexOfEncodedCommand);
                    _item.setEncodedCommand(_tmpEncodedCommand);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final void update(EcuCommand... ecuCommands) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handleMultiple(ecuCommands);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final Flowable<List<EcuCommand>> find(String sharedDeviceId) {
        final String _sql = "SELECT * FROM ecu_command WHERE shared_device_id = ?";
        // false marks the query as not needing a transaction; the table name array tells Room
        // which invalidations re-run the callable.
        return RxRoom.createFlowable(database, false, new String[]{"ecu_command"}, () -> {
            // Acquired inside the callable so each re-run binds a fresh statement and releases it
            // when done.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
            // A null id binds SQL NULL, and because shared_device_id = NULL is never true, every
            // emission is then an empty list.
            if (sharedDeviceId == null) {
                _statement.bindNull(1);
            } else {
                _statement.bindString(1, sharedDeviceId);
            }
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                final List<EcuCommand> _result = new ArrayList<EcuCommand>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final EcuCommand _item = new EcuCommand();
                    // getColumnIndexOrThrow throws if a column is missing, so unlike getAll each
                    // item always gets both fields from the row.
                    _item.setSharedDeviceId(_cursor.getString(_cursor.getColumnIndexOrThrow("shared_device_id")));
                    _item.setEncodedCommand(_cursor.getString(_cursor.getColumnIndexOrThrow("encoded_command")));
                    _result.add(_item);
                }
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        });
    }
}
