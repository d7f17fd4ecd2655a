package com.solraria.kaas.core.security.session.desfire;

import com.solraria.kaas.security.provider.desfire.AuthenticationState;
import com.solraria.kaas.security.routing.desfire.DesfireCommunication;

import io.reactivex.Single;

/**
 * By implementing this interface the user can initiate a DESFire
 * authentication. The session uses a DesfireCommunication object to
 * send/receive the data.
 *
 * The main responsibility of the implementation of this interface is
 * to perform the DESFire authentication using its DesfireCommunication object
 * and to manage the session afterwards by transferring the data from/to
 * the associated DesfireCommunication.
 */
public interface DesfireAuthenticator {

    /**
     * This binds desfireCommunication, replacing any earlier binding, and emits the resulting
     * status and error.
     */
    Single<AuthenticationState> authenticate(byte[] sVT, byte[] pCDCap2, byte[] relayCapability, DesfireCommunication desfireCommunication);

    /**
     * This ends the DESFire session and stops forwarding data to and from the bound communication.
     */
    void close();

}
