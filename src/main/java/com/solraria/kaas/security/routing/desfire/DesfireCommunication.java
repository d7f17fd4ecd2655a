package com.solraria.kaas.security.routing.desfire;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The transport a DESFire authentication runs over: frames the core emits are written through it,
 * and frames it receives go back to the core.
 */
public interface DesfireCommunication {

    Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest data);

    Flowable<DesfireDataContainer> dataReceived();
}
