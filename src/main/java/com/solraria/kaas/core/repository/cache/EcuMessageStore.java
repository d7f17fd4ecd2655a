package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuMessage;

import io.reactivex.Single;

import java.util.List;

/**
 * Extends Parcelable so a store can be placed in a Parcel or Bundle.
 */
public interface EcuMessageStore extends Parcelable {

  Single<List<EcuMessage>> getAll();

  void store(EcuMessage... messages);

  void remove(EcuMessage... messages);

  void clear();

}
