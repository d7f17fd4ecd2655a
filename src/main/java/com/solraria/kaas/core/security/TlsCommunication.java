/*
 * Describes a TLS channel as one asynchronous write that yields a response, plus a stream of
 * received payload containers.
 */
package com.solraria.kaas.core.security;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface TlsCommunication {

    Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest data);

    Flowable<TlsDataContainer> dataReceived();
}
