package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKey;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Stores virtual key chunks. Saves are upserts in the implementation, and getByKey fails instead
 * of emitting null.
 */
public interface VirtualKeyStore extends Parcelable {

  void save(VirtualKey vk);

  void saveAll(List<VirtualKey> vks);

  Flowable<List<VirtualKey>> getAll();

  Single<List<VirtualKey>> getAllBy(String deviceId);

  Single<VirtualKey> getByKey(String ecuMessage, boolean isPrivate);

  void delete(List<VirtualKey> vks);

  void clear();

  void replace(List<VirtualKey> oldVkList, List<VirtualKey> newVkList);
}
