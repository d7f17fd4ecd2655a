/*
 * Implements the ECU message cache as a thin layer over a DAO from the repository database. Each
 * method forwards straight to the DAO, and reads return the DAO's Flowables untouched. An injected
 * constructor serves dependency injection. A no-argument constructor serves the parcel CREATOR by
 * reaching the shared database holder, because writeToParcel records nothing.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class EcuMessageStoreImpl implements EcuMessageStore {

  public static final Creator<EcuMessageStoreImpl> CREATOR = new Creator<EcuMessageStoreImpl>() {
    @Override
    public EcuMessageStoreImpl createFromParcel(final Parcel source) {
      return new EcuMessageStoreImpl();
    }

    @Override
    public EcuMessageStoreImpl[] newArray(final int size) {
      return new EcuMessageStoreImpl[size];
    }
  };

  private final EcuMessageDao dao;

  @Inject
  public EcuMessageStoreImpl(final RepositoryDatabase database) {
    this.dao = database.ecuMessageDao();
  }

  @Override
  public Flowable<List<EcuMessageEntity>> getAll() {
    // The DAO query runs on subscription and again whenever the table changes.
    return dao.getAll();
  }

  @Override
  public Flowable<List<EcuMessageEntity>> getAllBy(final String sharedDeviceId) {
    // Filtering by shared device id happens in the DAO query, and the id is passed on as given.
    return dao.getBySharedDeviceId(sharedDeviceId);
  }

  @Override
  public void clear() {
    dao.deleteAll();
  }

  @Override
  public void store(final EcuMessageEntity... messages) {
    // The varargs array goes to the DAO unchanged, so a call with no arguments passes an empty
    // array.
    dao.insert(messages);
  }

  @Override
  public void remove(final EcuMessageEntity... messages) {
    dao.delete(messages);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {}

  /**
   * Reads the database through the shared holder because the parcel carries no data to restore
   * from.
   */
  protected EcuMessageStoreImpl() {
    this.dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuMessageDao();
  }

}
