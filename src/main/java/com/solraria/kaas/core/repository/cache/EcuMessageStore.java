/*
 * Declares a parcelable cache of ECU message entities, with reactive reads that can be filtered by
 * shared device id and varargs writes for storing, removing and clearing.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.List;

public interface EcuMessageStore extends Parcelable {

  Flowable<List<EcuMessageEntity>> getAll();

  Flowable<List<EcuMessageEntity>> getAllBy(String sharedDeviceId);

  void store(EcuMessageEntity... messages);

  void remove(EcuMessageEntity... messages);

  void clear();

}
