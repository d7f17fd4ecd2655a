/*
 * Stores ECU commands through the DAO of the repository database. Saves, deletes and clears are
 * passed to the DAO as soon as they are called. Reads are put off into a Single that runs the
 * query only when subscribed. It is Parcelable but writes nothing into the parcel, so unparcelling
 * builds a new cache over the database held by RepositoryDatabaseInstance.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class EcuCommandCacheImpl implements EcuCommandCache {

  /**
   * No state travels in the Parcel; an unparcelled cache uses the shared database.
   */
  public static final Creator<EcuCommandCacheImpl> CREATOR = new Creator<EcuCommandCacheImpl>() {
    @Override
    public EcuCommandCacheImpl createFromParcel(final Parcel source) {
      return new EcuCommandCacheImpl(RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase());
    }

    @Override
    public EcuCommandCacheImpl[] newArray(final int size) {
      return new EcuCommandCacheImpl[size];
    }
  };

  private final EcuCommandDao dao;

  @Inject
  public EcuCommandCacheImpl(final RepositoryDatabase database) {
    this.dao = database.ecuCommandDao();
  }

  @Override
  public void saveEcuCommands(final EcuCommand... ecuCommands) {
    dao.insert(ecuCommands);
  }

  @Override
  public Single<List<EcuCommand>> getEcuCommands() {
    // The query runs on each subscription, not when this method is called, so each subscriber gets
    // a fresh list, read on the thread it subscribes on.
    return Single.fromCallable(dao::getAll);
  }

  @Override
  public void deleteEcuCommands(final EcuCommand... ecuCommands) {
    dao.delete(ecuCommands);
  }

  @Override
  public void deleteEcuCommand(final EcuCommand ecuCommand) {
    dao.delete(ecuCommand);
  }

  @Override
  public void clearEcuCommands() {
    dao.deleteAll();
  }

  @Override
  public int describeContents() {
    // 0: no file descriptors go into the parcel.
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
  }
}
