package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

/**
 * Time synchronisation of a shared device through the backend.
 */
public interface RtcSyncRepository extends Parcelable {
    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);
}
