/*
 * Declares a parcelable cache of virtual key entities. It offers single and batch saves, a
 * Flowable of all keys, Single lookups by id or by id plus the client-device public-key-online
 * flag, deletion, clearing, and replacing one list of keys with another.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VirtualKeyStore extends Parcelable {

  void save(VirtualKeyEntity vk);

  void saveAll(List<VirtualKeyEntity> vks);

  Flowable<List<VirtualKeyEntity>> getAll();

  Single<List<VirtualKeyEntity>> getAllBy(String id);

  Single<VirtualKeyEntity> getByKey(String id, boolean flagClientDevicePublicKeyOnline);

  void delete(List<VirtualKeyEntity> vks);

  void clear();

  void replace(List<VirtualKeyEntity> oldVkList, List<VirtualKeyEntity> newVkList);
}
