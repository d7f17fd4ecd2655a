/*
 * Declares the DESFIRE contract: start an authentication over a given communication channel, query
 * its status, reset the session and stream the data it yields.
 */
package com.solraria.kaas.security.provider.desfire;

import com.solraria.kaas.security.core.DesfireStatus;
import com.solraria.kaas.security.routing.desfire.DesfireCommunication;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface DesfireClient {

    Single<AuthenticationState> startAuthentication(byte[] peerPublicKey, byte[] privateKey, byte[] transportKey, DesfireCommunication desfireCommunication);

    Single<DesfireStatus> getAuthenticationStatus();

    void reset();

    Flowable<byte[]> readData();

}
