/*
 * Declares the TLS session contract: configure the handshake timeout and retries, open and close a
 * session over a RoutingController, swap that controller, and exchange plaintext data with the
 * session.
 */
package com.solraria.kaas.security.provider.tls;

import com.solraria.kaas.security.core.TlsHandshakeResult;
import com.solraria.kaas.security.core.TlsStatus;
import com.solraria.kaas.security.core.WriteDataResult;
import com.solraria.kaas.security.routing.RoutingController;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public interface TlsClient {
    /**
     * Configuration is read when a session is opened, so call these setters before openSession.
     */
    void setHandshakeTimeout(int value, TimeUnit unit);

    void setTlsHandshakeRetryStrategy(int retry, int retryDelayValue, TimeUnit retryDelayUnit);

    void updateRoutingController(RoutingController routingController);

    Single<TlsHandshakeResult> openSession(byte[] privateKey, byte[] peerPublicKey, RoutingController routingController);

    void closeSession();

    Single<WriteDataResult> writeData(byte[] data);

    Flowable<byte[]> readData();

    Single<TlsStatus> getSessionState();

}
