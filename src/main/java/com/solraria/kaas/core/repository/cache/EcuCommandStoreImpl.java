/*
 * Backs the ECU command cache with a DAO taken from the repository database, turning list
 * arguments into arrays for the DAO's insert and update calls. A store is built either by the
 * injecting constructor or, when unparcelled, by the no-argument constructor, which reads the
 * database from a shared holder. writeToParcel stores nothing, so an unparcelled copy reconnects
 * to that shared database instead of carrying any state.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class EcuCommandStoreImpl implements EcuCommandStore {

  /**
   * Unparcelling ignores the parcel and builds a store bound to the shared database holder.
   */
  public static final Creator<EcuCommandStoreImpl> CREATOR = new Creator<EcuCommandStoreImpl>() {
    @Override
    public EcuCommandStoreImpl createFromParcel(final Parcel source) {
      return new EcuCommandStoreImpl();
    }

    @Override
    public EcuCommandStoreImpl[] newArray(final int size) {
      return new EcuCommandStoreImpl[size];
    }
  };

  private final EcuCommandDao dao;

  @Inject
  public EcuCommandStoreImpl(final RepositoryDatabase database) {
    this.dao = database.ecuCommandDao();
  }

  @Override
  public void save(final List<EcuCommand> commands) {
    // The array is sized to the list, so a list of 3 commands becomes a 3-element array, and an
    // empty list becomes an empty array.
    dao.insert(commands.toArray(new EcuCommand[commands.size()]));
  }

  @Override
  public Flowable<List<EcuCommand>> getAll() {
    // The DAO reads the table once per subscription.
    return Flowable.fromCallable(dao::getAll);
  }

  @Override
  public void clear() {
    dao.deleteAll();
  }

  @Override
  public void update(List<EcuCommand> ecuCommands) {
    dao.update(ecuCommands.toArray(new EcuCommand[ecuCommands.size()]));
  }

  @Override
  public Flowable<List<EcuCommand>> find(String sharedDeviceId) {
    // Unlike getAll, this returns the DAO's own Flowable directly, so when it emits is decided by
    // the DAO.
    return dao.find(sharedDeviceId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Nothing is written because CREATOR rebuilds the store without reading any data.
   */
  @Override
  public void writeToParcel(final Parcel dest, final int flags) {

  }

  /**
   * Called from CREATOR, so it takes the DAO from the shared database holder instead of an
   * injected database.
   */
  protected EcuCommandStoreImpl() {
    this.dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuCommandDao();
  }
}
