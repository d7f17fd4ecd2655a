/*
 * Reads and writes rows of the virtual_key table as VirtualKeyEntity objects through Room. The
 * constructor builds each write path once: an insert adapter that replaces conflicting rows,
 * VirtualKeyDeleteAdapter and an update adapter that both match rows by id and
 * flag_client_device_public_key_online, and VirtualKeyClearStatement for emptying the table. Each
 * write method wraps its whole batch in one transaction, so a failure part-way rolls back every
 * row in that call. Reads map cursor rows back to entities through one shared converter. getAll
 * returns a Flowable that re-queries whenever Room sees the table change, while getById and
 * getByIdAndPublicKeyOnline query once on the calling thread.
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

import com.solraria.kaas.core.repository.cache.database.VirtualKeyConverters;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class VirtualKeyDaoImpl extends VirtualKeyDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against; the write
   * methods also begin and end their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes with INSERT OR REPLACE, so inserting an entity whose key collides with a stored row
   * replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<VirtualKeyEntity> __insertionAdapterOfVirtualKey;

  /**
   * Deletes by the pair id plus flag_client_device_public_key_online, binding only those two
   * values from each entity.
   */
  private final EntityDeletionOrUpdateAdapter<VirtualKeyEntity> __deletionAdapterOfVirtualKey;

  /**
   * Matches rows by the entity's own id and flag and sets those same values, so it can never
   * change the id or flag of a stored row.
   */
  private final EntityDeletionOrUpdateAdapter<VirtualKeyEntity> __updateAdapterOfVirtualKey;

  /**
   * One compiled DELETE reused by every clear call; each acquire must be paired with a release so
   * later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final VirtualKeyConverters __virtualkeyConverters = new VirtualKeyConverters();

  /**
   * Builds every write adapter once, so all later DAO calls share the same adapters and their
   * statements on this database.
   */
  public VirtualKeyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVirtualKey = new EntityInsertionAdapter<VirtualKeyEntity>(__db) {
      @Override
      public String createQuery() {
        // The 19 columns listed here fix the parameter order used by bind below: index 1 is id and
        // index 19 is slotId, so adding or reordering a column means changing both places.
        return "INSERT OR REPLACE INTO `virtual_key` (`id`,`shared_device_id`,`bluetooth_name`,`ecu_message_version`,`vk_version`,`serial_number`,`validity_start_date`,`validity_end_date`,`interval_start_date`,`interval_end_date`,`flag_client_device_public_key_online`,`client_device_actions_allowed`,`client_device_number_of_actions_allowed`,`shared_device_public_key`,`shared_device_module_type`,`signature_middleware`,`service_uuid`,`device_filter_key`,`slotId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeyEntity value) {
        // Each nullable string column binds SQL NULL explicitly when the getter returns null
        // instead of passing null to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSharedDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSharedDeviceId());
        }
        if (value.getBluetoothName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBluetoothName());
        }
        // These three values are bound straight as integers with no null check.
        stmt.bindLong(4, value.getEcuMessageVersion());
        stmt.bindLong(5, value.getVirtualKeyVersion());
        stmt.bindLong(6, value.getSerialNumber());
        // Dates are stored as epoch milliseconds: a Date of 1000 ms binds 1000 and the cursor
        // converter turns 1000 back into new Date(1000); a null Date binds SQL NULL.
        final Date _tmpValidityStartDate = value.getValidityStartDate();
        final Long _tmp;
        _tmp = _tmpValidityStartDate == null ? null : _tmpValidityStartDate.getTime();
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Date _tmpValidityEndDate = value.getValidityEndDate();
        final Long _tmp_1;
        _tmp_1 = _tmpValidityEndDate == null ? null : _tmpValidityEndDate.getTime();
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Date _tmpIntervalStartDate = value.getIntervalStartDate();
        final Long _tmp_2;
        _tmp_2 = _tmpIntervalStartDate == null ? null : _tmpIntervalStartDate.getTime();
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        final Date _tmpIntervalEndDate = value.getIntervalEndDate();
        final Long _tmp_3;
        _tmp_3 = _tmpIntervalEndDate == null ? null : _tmpIntervalEndDate.getTime();
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final int _tmp_4;
        // The boolean is stored as an integer, true as 1 and false as 0; the delete and update
        // adapters and getByIdAndPublicKeyOnline compare against the same encoding.
        _tmp_4 = value.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        if (value.getClientDeviceActionsAllowed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClientDeviceActionsAllowed());
        }
        stmt.bindLong(13, value.getClientDeviceNumberOfActionsAllowed());
        if (value.getSharedDevicePublicKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSharedDevicePublicKey());
        }
        if (value.getSharedDeviceModuleType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSharedDeviceModuleType());
        }
        if (value.getSignatureMiddleware() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSignatureMiddleware());
        }
        if (value.getServiceUUID() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getServiceUUID());
        }
        if (value.getDeviceFilterKey() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDeviceFilterKey());
        }
        // slotId is bound only when present, so an unset slot stays NULL in the table rather than
        // becoming 0.
        if (value.getSlotId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getSlotId());
        }
      }
    };
    // Deletion uses the separate adapter class, which binds only the id and flag of each entity.
    this.__deletionAdapterOfVirtualKey = new VirtualKeyDeleteAdapter(__db);
    this.__updateAdapterOfVirtualKey = new EntityDeletionOrUpdateAdapter<VirtualKeyEntity>(__db) {
      @Override
      public String createQuery() {
        // SET overwrites all 19 columns with the entity's values and WHERE matches on the entity's
        // id and flag; with OR ABORT a constraint violation throws, and update then rolls back
        // every row of its batch.
        return "UPDATE OR ABORT `virtual_key` SET `id` = ?,`shared_device_id` = ?,`bluetooth_name` = ?,`ecu_message_version` = ?,`vk_version` = ?,`serial_number` = ?,`validity_start_date` = ?,`validity_end_date` = ?,`interval_start_date` = ?,`interval_end_date` = ?,`flag_client_device_public_key_online` = ?,`client_device_actions_allowed` = ?,`client_device_number_of_actions_allowed` = ?,`shared_device_public_key` = ?,`shared_device_module_type` = ?,`signature_middleware` = ?,`service_uuid` = ?,`device_filter_key` = ?,`slotId` = ? WHERE `id` = ? AND `flag_client_device_public_key_online` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeyEntity value) {
        // Parameters 1 to 19 follow exactly the same order as the insert binding and feed the SET
        // list.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSharedDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSharedDeviceId());
        }
        if (value.getBluetoothName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBluetoothName());
        }
        stmt.bindLong(4, value.getEcuMessageVersion());
        stmt.bindLong(5, value.getVirtualKeyVersion());
        stmt.bindLong(6, value.getSerialNumber());
        final Date _tmpValidityStartDate = value.getValidityStartDate();
        final Long _tmp;
        _tmp = _tmpValidityStartDate == null ? null : _tmpValidityStartDate.getTime();
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Date _tmpValidityEndDate = value.getValidityEndDate();
        final Long _tmp_1;
        _tmp_1 = _tmpValidityEndDate == null ? null : _tmpValidityEndDate.getTime();
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Date _tmpIntervalStartDate = value.getIntervalStartDate();
        final Long _tmp_2;
        _tmp_2 = _tmpIntervalStartDate == null ? null : _tmpIntervalStartDate.getTime();
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        final Date _tmpIntervalEndDate = value.getIntervalEndDate();
        final Long _tmp_3;
        _tmp_3 = _tmpIntervalEndDate == null ? null : _tmpIntervalEndDate.getTime();
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        if (value.getClientDeviceActionsAllowed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClientDeviceActionsAllowed());
        }
        stmt.bindLong(13, value.getClientDeviceNumberOfActionsAllowed());
        if (value.getSharedDevicePublicKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSharedDevicePublicKey());
        }
        if (value.getSharedDeviceModuleType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSharedDeviceModuleType());
        }
        if (value.getSignatureMiddleware() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSignatureMiddleware());
        }
        if (value.getServiceUUID() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getServiceUUID());
        }
        if (value.getDeviceFilterKey() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDeviceFilterKey());
        }
        if (value.getSlotId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getSlotId());
        }
        // Parameters 20 and 21 feed the WHERE clause from the same entity: for id "a" with the
        // flag true it matches only a stored row 'a' with flag 1, and a row 'a' with flag 0 is
        // left unchanged.
        if (value.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getId());
        }
        final int _tmp_5;
        _tmp_5 = value.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
      }
    };
    this.__preparedStmtOfClear = new VirtualKeyClearStatement(__db);
  }

  @Override
  public void insert(final VirtualKeyEntity... virtualKeys) {
    // Fails fast if the calling thread is inside a Room suspending transaction, where this
    // blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole array: for three entities, either all three rows are kept
    // or, if any insert throws, none are.
    __db.beginTransaction();
    try {
      // The adapter binds and executes its statement once per entity; an empty array writes
      // nothing but still opens and commits a transaction.
      __insertionAdapterOfVirtualKey.insert(virtualKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VirtualKeyEntity... virtualKeys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once per entity; the total row count handleMultiple returns is discarded,
      // so an entity with no matching row is passed over silently.
      __deletionAdapterOfVirtualKey.handleMultiple(virtualKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VirtualKeyEntity... virtualKeys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per entity; an entity whose id and flag match no row changes nothing
      // and is not inserted either.
      __updateAdapterOfVirtualKey.handleMultiple(virtualKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void sync(final List<VirtualKeyEntity> virtualKeysAvailableLocally,
      final List<VirtualKeyEntity> virtualKeysInRepository) {
    // If the base sync throws, setTransactionSuccessful is skipped and endTransaction rolls back
    // whatever it wrote in this transaction, so the table is not left partly synced.
    __db.beginTransaction();
    try {
      super.sync(virtualKeysAvailableLocally, virtualKeysInRepository);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; on an empty table it affects zero rows and still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public Flowable<List<VirtualKeyEntity>> getAll() {
    final String _sql = "SELECT * FROM virtual_key";
    // The query is acquired once and reused by every run of the Flowable's callable, so it stays
    // unreleased while the Flowable can still emit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the callable on subscription and again whenever Room reports a change to virtual_key;
    // false means the read is not wrapped in a transaction, and each emission is a fresh list,
    // empty when the table is.
    return RxRoom.createFlowable(__db, false, new String[]{"virtual_key"}, new Callable<List<VirtualKeyEntity>>() {
      @Override
      public List<VirtualKeyEntity> call() throws Exception {
        // With false the cursor is not copied into memory, so it stays open on the database until
        // the finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<VirtualKeyEntity> _result = new ArrayList<VirtualKeyEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VirtualKeyEntity _item;
            _item = __entityCursorConverter_comSolrariaKaasCoreRepositoryEntityVirtualKeyEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is garbage-collected, since until
      // then the Flowable may run it again at any time.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<VirtualKeyEntity> getById(final String id) {
    final String _sql = "SELECT * FROM virtual_key WHERE id = ?";
    // Takes a query sized for one argument from Room's shared pool; the finally block releases it
    // back after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL is never true in SQL, so the result is an empty list
    // rather than an error.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every matching row is returned in cursor order; an id with no rows gives an empty list,
      // never null.
      final List<VirtualKeyEntity> _result = new ArrayList<VirtualKeyEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VirtualKeyEntity _item;
        _item = __entityCursorConverter_comSolrariaKaasCoreRepositoryEntityVirtualKeyEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * flagClientDevicePublicKeyOnline is compared with flag_client_device_public_key_online as 1
   * or 0. Returns the first matching row, or null when none matches. A null id always gives null.
   */
  @Override
  public VirtualKeyEntity getByIdAndPublicKeyOnline(final String id,
      final boolean flagClientDevicePublicKeyOnline) {
    // LIMIT 1 together with moveToFirst yields a single entity even if several rows share the same
    // id and flag.
    final String _sql = "SELECT * FROM virtual_key WHERE id = ? AND flag_client_device_public_key_online = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = flagClientDevicePublicKeyOnline ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final VirtualKeyEntity _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comSolrariaKaasCoreRepositoryEntityVirtualKeyEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps the cursor's current row to a new entity. A column absent from the result (index -1) is
   * skipped, and that field keeps whatever the VirtualKeyEntity constructor set.
   */
  private static VirtualKeyEntity __entityCursorConverter_comSolrariaKaasCoreRepositoryEntityVirtualKeyEntity(
      Cursor cursor) {
    // Indices are looked up by name on each call, so the mapping holds for SELECT * whatever order
    // the table's columns are in.
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfSharedDeviceId = cursor.getColumnIndex("shared_device_id");
    final int _cursorIndexOfBluetoothName = cursor.getColumnIndex("bluetooth_name");
    final int _cursorIndexOfEcuMessageVersion = cursor.getColumnIndex("ecu_message_version");
    final int _cursorIndexOfVirtualKeyVersion = cursor.getColumnIndex("vk_version");
    final int _cursorIndexOfSerialNumber = cursor.getColumnIndex("serial_number");
    final int _cursorIndexOfValidityStartDate = cursor.getColumnIndex("validity_start_date");
    final int _cursorIndexOfValidityEndDate = cursor.getColumnIndex("validity_end_date");
    final int _cursorIndexOfIntervalStartDate = cursor.getColumnIndex("interval_start_date");
    final int _cursorIndexOfIntervalEndDate = cursor.getColumnIndex("interval_end_date");
    final int _cursorIndexOfClientDevicePublicKeyOnline = cursor.getColumnIndex("flag_client_device_public_key_online");
    final int _cursorIndexOfClientDeviceActionsAllowed = cursor.getColumnIndex("client_device_actions_allowed");
    final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = cursor.getColumnIndex("client_device_number_of_actions_allowed");
    final int _cursorIndexOfSharedDevicePublicKey = cursor.getColumnIndex("shared_device_public_key");
    final int _cursorIndexOfSharedDeviceModuleType = cursor.getColumnIndex("shared_device_module_type");
    final int _cursorIndexOfSignatureMiddleware = cursor.getColumnIndex("signature_middleware");
    final int _cursorIndexOfServiceUuid = cursor.getColumnIndex("service_uuid");
    final int _cursorIndexOfDeviceFilterKey = cursor.getColumnIndex("device_filter_key");
    final int _cursorIndexOfSlotId = cursor.getColumnIndex("slotId");
    final VirtualKeyEntity _entity;
    _entity = new VirtualKeyEntity();
    final String _tmpId;
    if (_cursorIndexOfId != -1) {
      _tmpId = cursor.getString(_cursorIndexOfId);
      _entity.setId(_tmpId);
    }
    final String _tmpSharedDeviceId;
    if (_cursorIndexOfSharedDeviceId != -1) {
      _tmpSharedDeviceId = cursor.getString(_cursorIndexOfSharedDeviceId);
      _entity.setSharedDeviceId(_tmpSharedDeviceId);
    }
    final String _tmpBluetoothName;
    if (_cursorIndexOfBluetoothName != -1) {
      _tmpBluetoothName = cursor.getString(_cursorIndexOfBluetoothName);
      _entity.setBluetoothName(_tmpBluetoothName);
    }
    final long _tmpEcuMessageVersion;
    if (_cursorIndexOfEcuMessageVersion != -1) {
      _tmpEcuMessageVersion = cursor.getLong(_cursorIndexOfEcuMessageVersion);
      _entity.setEcuMessageVersion(_tmpEcuMessageVersion);
    }
    final long _tmpVirtualKeyVersion;
    if (_cursorIndexOfVirtualKeyVersion != -1) {
      _tmpVirtualKeyVersion = cursor.getLong(_cursorIndexOfVirtualKeyVersion);
      _entity.setVirtualKeyVersion(_tmpVirtualKeyVersion);
    }
    final long _tmpSerialNumber;
    if (_cursorIndexOfSerialNumber != -1) {
      _tmpSerialNumber = cursor.getLong(_cursorIndexOfSerialNumber);
      _entity.setSerialNumber(_tmpSerialNumber);
    }
    final Long _tmp;
    if (_cursorIndexOfValidityStartDate != -1) {
      // The NULL check runs before getLong so that a NULL date column yields a null Date instead
      // of a Date built from a number.
      if (cursor.isNull(_cursorIndexOfValidityStartDate)) {
        _tmp = null;
      } else {
        _tmp = cursor.getLong(_cursorIndexOfValidityStartDate);
      }
      final Date _tmp_1;
      _tmp_1 = _tmp == null ? null : new Date(_tmp);
      _entity.setValidityStartDate(_tmp_1);
    }
    final Long _tmp_2;
    if (_cursorIndexOfValidityEndDate != -1) {
      if (cursor.isNull(_cursorIndexOfValidityEndDate)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getLong(_cursorIndexOfValidityEndDate);
      }
      final Date _tmp_3;
      _tmp_3 = _tmp_2 == null ? null : new Date(_tmp_2);
      _entity.setValidityEndDate(_tmp_3);
    }
    final Long _tmp_4;
    if (_cursorIndexOfIntervalStartDate != -1) {
      if (cursor.isNull(_cursorIndexOfIntervalStartDate)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = cursor.getLong(_cursorIndexOfIntervalStartDate);
      }
      final Date _tmp_5;
      _tmp_5 = _tmp_4 == null ? null : new Date(_tmp_4);
      _entity.setIntervalStartDate(_tmp_5);
    }
    final Long _tmp_6;
    if (_cursorIndexOfIntervalEndDate != -1) {
      if (cursor.isNull(_cursorIndexOfIntervalEndDate)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = cursor.getLong(_cursorIndexOfIntervalEndDate);
      }
      final Date _tmp_7;
      _tmp_7 = _tmp_6 == null ? null : new Date(_tmp_6);
      _entity.setIntervalEndDate(_tmp_7);
    }
    final boolean _tmpClientDevicePublicKeyOnline;
    if (_cursorIndexOfClientDevicePublicKeyOnline != -1) {
      final int _tmp_8;
      // Any non-zero value reads as true, so a stored 1 or 2 both give true and only 0 gives
      // false.
      _tmp_8 = cursor.getInt(_cursorIndexOfClientDevicePublicKeyOnline);
      _tmpClientDevicePublicKeyOnline = _tmp_8 != 0;
      _entity.setFlagClientDevicePublicKeyOnline(_tmpClientDevicePublicKeyOnline);
    }
    final String _tmpClientDeviceActionsAllowed;
    if (_cursorIndexOfClientDeviceActionsAllowed != -1) {
      _tmpClientDeviceActionsAllowed = cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
      _entity.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
    }
    final int _tmpClientDeviceNumberOfActionsAllowed;
    if (_cursorIndexOfClientDeviceNumberOfActionsAllowed != -1) {
      _tmpClientDeviceNumberOfActionsAllowed = cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
      _entity.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
    }
    final String _tmpSharedDevicePublicKey;
    if (_cursorIndexOfSharedDevicePublicKey != -1) {
      _tmpSharedDevicePublicKey = cursor.getString(_cursorIndexOfSharedDevicePublicKey);
      _entity.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
    }
    final String _tmpSharedDeviceModuleType;
    if (_cursorIndexOfSharedDeviceModuleType != -1) {
      _tmpSharedDeviceModuleType = cursor.getString(_cursorIndexOfSharedDeviceModuleType);
      _entity.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
    }
    final String _tmpSignatureMiddleware;
    if (_cursorIndexOfSignatureMiddleware != -1) {
      _tmpSignatureMiddleware = cursor.getString(_cursorIndexOfSignatureMiddleware);
      _entity.setSignatureMiddleware(_tmpSignatureMiddleware);
    }
    final String _tmpServiceUuid;
    if (_cursorIndexOfServiceUuid != -1) {
      _tmpServiceUuid = cursor.getString(_cursorIndexOfServiceUuid);
      _entity.setServiceUUID(_tmpServiceUuid);
    }
    final String _tmpDeviceFilterKey;
    if (_cursorIndexOfDeviceFilterKey != -1) {
      _tmpDeviceFilterKey = cursor.getString(_cursorIndexOfDeviceFilterKey);
      _entity.setDeviceFilterKey(_tmpDeviceFilterKey);
    }
    final Integer _tmpSlotId;
    if (_cursorIndexOfSlotId != -1) {
      // The same NULL check keeps an empty slot as null rather than turning it into 0.
      if (cursor.isNull(_cursorIndexOfSlotId)) {
        _tmpSlotId = null;
      } else {
        _tmpSlotId = cursor.getInt(_cursorIndexOfSlotId);
      }
      _entity.setSlotId(_tmpSlotId);
    }
    return _entity;
  }
}
