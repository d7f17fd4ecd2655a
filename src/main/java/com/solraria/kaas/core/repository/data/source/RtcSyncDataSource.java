package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

/**
 * Store that asks the backend for a time sync message.
 */
public interface RtcSyncDataSource {
    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);
}
