package com.solraria.kaas.core.security.session.tls;

import com.solraria.kaas.security.core.TlsHandshakeResult;
import com.solraria.kaas.security.core.WriteDataResult;
import com.solraria.kaas.security.core.TlsStatus;
import com.solraria.kaas.security.routing.RoutingController;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * By implementing this interface the user can configure and initiate
 * a TLS session. The session uses a RelayClientConnection object to
 * send/receive the TLS data.
 *
 * The main responsibility of the implementation of this interface is
 * to perform the TLS handshake using its RelayClientConnection object
 * and to manage the session afterwards by transferring the data from/to
 * the associated RelayClientConnection.
 */
public interface TlsSession {

    /**
     * This function is used to modify the default value of the handshake timeout.
     * @param handshakeTimeout the timeout value of the handshake.
     * @param handshakeTimeoutUnit the timeout unit of the handshake.
     */
    void setHandshakeTimeout(int handshakeTimeout, TimeUnit handshakeTimeoutUnit);

    /**
     * This function is used to modify the default value of the retry policy of the handshake.
     * @param maxRetries the maximum number of retry for the handshake.
     * @param retryDelay the delays between retries.
     * @param retryDelayUnit the unit of the delays between retries.
     */
    void setRetryPolicy(int maxRetries, int retryDelay, TimeUnit retryDelayUnit);

    /**
     * This function performs a TLS handshake, exchanging the TLS data
     * through the given RelayClientConnection.
     * @param certificate the certificate of the TLS session.
     * @param privateKeyPass the private key of the TLS session.
     * @param relayClient a RelayClientConnection to send and receive the TLS data.
     * @return a single emitting the result of the handshake.
     */
    Single<TlsHandshakeResult> handshake(byte[] certificate, byte[] privateKeyPass, RoutingController relayClient);

    /**
     * This function binds the session to the given RelayClientConnection.
     * @param relayClient a RelayClientConnection to send and receive the TLS data.
     */
    void connect(RoutingController relayClient);

    /**
     * This function closes the TLS connection and the associated data connections.
     * It does not close the RelayClientConnection.
     */
    void close();

    /**
     * This function sends data through the TLS session.
     * @param data the data to send.
     * @return a single emitting the result of the command.
     */
    Single<WriteDataResult> send(byte[] data);

    /**
     * This function is used to observe incoming data.
     * @return the flowable emitting the incoming data.
     */
    Flowable<byte[]> receive();

    /**
     * This function is used to get the state of the connection.
     * @return a single emitting the state of the connection.
     */
    Single<TlsStatus> getState();
}
