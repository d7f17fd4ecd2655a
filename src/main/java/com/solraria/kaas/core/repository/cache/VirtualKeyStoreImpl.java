/*
 * Caches virtual key entities through a DAO from the repository database. Saves go through upsert,
 * which looks up a row by id and public-key-online flag, then updates or inserts it, keeping the
 * stored ECU message version when the incoming one is negative. Lookups are wrapped in
 * Single.fromCallable, so the DAO query runs on subscription, and a missing keyed match becomes a
 * VirtualKeyNotFoundException error. Replacement is handed whole to the DAO's sync call.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.exception.VirtualKeyNotFoundException;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class VirtualKeyStoreImpl implements VirtualKeyStore {

  public static final Creator<VirtualKeyStoreImpl> CREATOR = new Creator<VirtualKeyStoreImpl>() {
    @Override
    public VirtualKeyStoreImpl createFromParcel(final Parcel source) {
      return new VirtualKeyStoreImpl();
    }

    @Override
    public VirtualKeyStoreImpl[] newArray(final int size) {
      return new VirtualKeyStoreImpl[size];
    }
  };

  private final VirtualKeyDao dao;

  @Inject
  public VirtualKeyStoreImpl(final RepositoryDatabase database) {
    this.dao = database.virtualKeyDao();
  }

  @Override
  public void save(VirtualKeyEntity chunk) {
    upsert(chunk);
  }

  @Override
  public void saveAll(List<VirtualKeyEntity> vks) {
    // Each entity goes through upsert in turn, so a list of 4 makes 4 lookups and 4 writes. An
    // exception stops the loop after the earlier entities have already been passed to the DAO.
    for (final VirtualKeyEntity vk : vks.toArray(new VirtualKeyEntity[vks.size()])) {
      upsert(vk);
    }
  }

  @Override
  public Flowable<List<VirtualKeyEntity>> getAll() {
    return dao.getAll();
  }

  @Override
  public Single<List<VirtualKeyEntity>> getAllBy(final String id) {
    // The DAO query runs once for each subscription to the Single, not when getAllBy is called.
    return Single.fromCallable(() -> dao.getById(id));
  }

  @Override
  public Single<VirtualKeyEntity> getByKey(final String id, final boolean flagClientDevicePublicKeyOnline) {
    return Single.fromCallable(() -> {
      final VirtualKeyEntity vk = dao.getByIdAndPublicKeyOnline(id, flagClientDevicePublicKeyOnline);
      // A null result becomes a VirtualKeyNotFoundException error on the Single, since an RxJava
      // Single cannot emit null.
      if (vk == null) {
        throw new VirtualKeyNotFoundException("No virtual key found");
      }
      return vk;
    });
  }

  @Override
  public void delete(final List<VirtualKeyEntity> vks) {
    dao.delete(vks.toArray(new VirtualKeyEntity[vks.size()]));
  }

  @Override
  public void clear() {
    dao.clear();
  }

  @Override
  public void replace(final List<VirtualKeyEntity> oldVkList, final List<VirtualKeyEntity> newVkList) {
    // Both lists go to the DAO untouched, and how the old rows are swapped for the new ones is
    // decided there.
    dao.sync(oldVkList, newVkList);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Nothing is written, and unparcelling rebuilds the store from the shared database holder.
   */
  @Override
  public void writeToParcel(final Parcel dest, final int flags) {}

  /**
   * Looks up an existing row by id and public-key-online flag, then updates it or inserts.
   * The lookup and the write are separate DAO calls.
   */
  private void upsert(final VirtualKeyEntity chunk) {
    // The match key is the pair of id and flag, so the same id with the other flag value finds no
    // row and is sent to insert.
    final VirtualKeyEntity existingVkChunk = dao.
        getByIdAndPublicKeyOnline(chunk.getId(), chunk.isFlagClientDevicePublicKeyOnline());
    if (existingVkChunk != null) {
      // For example, if the stored version is 3 and the incoming one is -1, the chunk is
      // written with 3. An incoming 5 overwrites it. The caller's chunk object is modified.
      if (chunk.getEcuMessageVersion() < 0) {
        // Keep the stored ECU message version when the new chunk carries no valid one.
        if (existingVkChunk.getEcuMessageVersion() >= 0) {
          chunk.setEcuMessageVersion(existingVkChunk.getEcuMessageVersion());
        }
      }
      // If both versions are negative, for example stored -1 and incoming -2, the chunk is written
      // with -2 unchanged. Only the version can come from the stored row, and every other field
      // comes from the incoming chunk.
      dao.update(chunk);
    } else {
      dao.insert(chunk);
    }
  }

  /**
   * Called from CREATOR, so it takes the DAO from the shared database holder because the parcel
   * holds nothing.
   */
  protected VirtualKeyStoreImpl() {
    this.dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().virtualKeyDao();
  }
}
