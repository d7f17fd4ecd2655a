/*
 * Keeps EcuMessageEntity objects in the ecu_message SQLite table through Room and reads them back.
 * The constructor builds three reusable statements on one RoomDatabase: an insert-or-replace, a
 * delete by id, and a delete of every row. Each write method runs in its own transaction, which
 * commits only if no exception is thrown. The two read methods return RxJava Flowables that run
 * their query again whenever Room reports a change to ecu_message, and they rebuild each entity
 * column by column.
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

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class EcuMessageDaoImpl implements EcuMessageDao {
  private final RoomDatabase database;

  /**
   * Binds id, shared device id, serial number and encoded message to positions one to four in that
   * order. Because of OR REPLACE, a row that clashes with an existing key is overwritten instead
   * of failing the insert.
   */
  private final EntityInsertionAdapter<EcuMessageEntity> insertionAdapter;

  /**
   * Matches rows by id alone, so the other fields of the entities passed in play no part in a
   * delete.
   */
  private final EntityDeletionOrUpdateAdapter<EcuMessageEntity> deletionAdapter;

  /**
   * Takes no arguments, so one compiled statement can be acquired and released on every deleteAll
   * call.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public EcuMessageDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<EcuMessageEntity>(database) {
      @Override
      public final String createQuery() {
        return "INSERT OR REPLACE INTO `ecu_message` (`id`,`shared_device_id`,`serial_number`,`encoded_message`) VALUES (?,?,?,?)";
      }

      @Override
      public final void bind(SupportSQLiteStatement stmt, EcuMessageEntity value) {
        stmt.bindLong(1, value.getId());
        // Each string is checked so that null binds SQL NULL instead of being passed to
        // bindString.
        if (value.getSharedDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSharedDeviceId());
        }

        stmt.bindLong(3, value.getSerialNumber());
        if (value.getEncodedMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEncodedMessage());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EcuMessageEntity>(database) {
      @Override
      public final String createQuery() {
        return "DELETE FROM `ecu_message` WHERE `id` = ?";
      }

      @Override
      public final void bind(SupportSQLiteStatement stmt, EcuMessageEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public final String createQuery() {
        return "DELETE FROM ecu_message";
      }
    };
  }

  @Override
  public final void insert(EcuMessageEntity... entities) {
    // Every entity is written inside one transaction, so a failure on any row rolls back the whole
    // batch from this call.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(entities);
      this.database.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; otherwise every
      // insert made in this call is undone.
      this.database.endTransaction();
    }
  }

  @Override
  public final void delete(EcuMessageEntity... entities) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handleMultiple runs the id delete once for each entity. An id with no matching row simply
      // removes nothing.
      deletionAdapter.handleMultiple(entities);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public final void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it is returned even when the delete throws.
    SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public final Flowable<List<EcuMessageEntity>> getAll() {
    final String _sql = "SELECT * FROM ecu_message";
    // There are no arguments to bind. The query object is kept by the callable rather than
    // released here, because the Flowable may run it many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passing false means the read is not wrapped in a transaction. The table array tells Room
    // which changes trigger a fresh query and emission.
    return RxRoom.createFlowable(this.database, false, new String[]{"ecu_message"}, new Callable<List<EcuMessageEntity>>() {
      @Override
      public final List<EcuMessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // getCount sizes the list in advance. An empty table yields an empty list, not null.
          final List<EcuMessageEntity> _result = new ArrayList<EcuMessageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EcuMessageEntity _item;
            // A missing column gives -1, and its field then keeps the value set by the
            // EcuMessageEntity constructor rather than failing.
            final int _cursorIndexOfId = _cursor.getColumnIndex("id");
            final int _cursorIndexOfSharedDeviceId = _cursor.getColumnIndex("shared_device_id");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndex("serial_number");
            final int _cursorIndexOfEncodedMessage = _cursor.getColumnIndex("encoded_message");
            _item = new EcuMessageEntity();
            if (_cursorIndexOfId != -1) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
            }
            if (_cursorIndexOfSharedDeviceId != -1) {
              final String _tmpSharedDeviceId;
              // getString gives null for a NULL column, so a missing shared device id comes back
              // as null.
              _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
              _item.setSharedDeviceId(_tmpSharedDeviceId);
            }
            if (_cursorIndexOfSerialNumber != -1) {
              final long _tmpSerialNumber;
              _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
              _item.setSerialNumber(_tmpSerialNumber);
            }
            if (_cursorIndexOfEncodedMessage != -1) {
              final String _tmpEncodedMessage;
              _tmpEncodedMessage = _cursor.getString(_cursorIndexOfEncodedMessage);
              _item.setEncodedMessage(_tmpEncodedMessage);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public final Flowable<List<EcuMessageEntity>> getBySharedDeviceId(
      String sharedDeviceId) {
    final String _sql = "SELECT * FROM ecu_message WHERE shared_device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and because shared_device_id = NULL is never true in SQL, that
    // Flowable only ever emits empty lists.
    if (sharedDeviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sharedDeviceId);
    }
    return RxRoom.createFlowable(this.database, false, new String[]{"ecu_message"}, new Callable<List<EcuMessageEntity>>() {
      @Override
      public final List<EcuMessageEntity> call() throws Exception {
        // The bound argument stays on the statement, so every re-run after a table change filters
        // by the same shared device id.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<EcuMessageEntity> _result = new ArrayList<EcuMessageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EcuMessageEntity _item;
            final int _cursorIndexOfId = _cursor.getColumnIndex("id");
            final int _cursorIndexOfSharedDeviceId = _cursor.getColumnIndex("shared_device_id");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndex("serial_number");
            final int _cursorIndexOfEncodedMessage = _cursor.getColumnIndex("encoded_message");
            _item = new EcuMessageEntity();
            if (_cursorIndexOfId != -1) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
            }
            if (_cursorIndexOfSharedDeviceId != -1) {
              final String _tmpSharedDeviceId;
              _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
              _item.setSharedDeviceId(_tmpSharedDeviceId);
            }
            if (_cursorIndexOfSerialNumber != -1) {
              final long _tmpSerialNumber;
              _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
              _item.setSerialNumber(_tmpSerialNumber);
            }
            if (_cursorIndexOfEncodedMessage != -1) {
              final String _tmpEncodedMessage;
              _tmpEncodedMessage = _cursor.getString(_cursorIndexOfEncodedMessage);
              _item.setEncodedMessage(_tmpEncodedMessage);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected final void finalize() {
        // The statement is released only when the callable is finalized, so it stays usable for as
        // long as the Flowable can re-query.
        _statement.release();
      }
    });
  }
}
