/*
 * Declares a parcelable cache of ECU command lists, where writes take whole lists and reads come
 * back as RxJava Flowables, one of them filtered by shared device id.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Flowable;

import java.util.List;

public interface EcuCommandStore extends Parcelable {

  void save(List<EcuCommand> commands);

  Flowable<List<EcuCommand>> getAll();

  void clear();

  void update(List<EcuCommand> ecuCommands);

  Flowable<List<EcuCommand>> find(String sharedDeviceId);
}
