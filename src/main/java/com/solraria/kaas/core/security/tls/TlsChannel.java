package com.solraria.kaas.core.security.tls;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Channel for sending and receiving raw data over a <code>TlsCommunication</code>.
 */
public interface TlsChannel {
    /**
     * Sends data over this tlsChannel.
     *
     * @param data data to be sent over channel
     * @return response
     */
    Single<TlsWriteDataResponse> send(byte[] data);

    /**
     * Each received payload, wrapped as a CipheredDataContainer.
     */
    Flowable<CipheredDataContainer> receive();
}
