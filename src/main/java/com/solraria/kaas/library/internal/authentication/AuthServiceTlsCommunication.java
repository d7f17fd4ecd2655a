/*
 * Adapts an AuthService channel to the TlsCommunication interface that
 * SecurityController.openSession drives. Outgoing handshake payloads go through send, and every
 * chunk emitted by receive is wrapped in a TlsDataContainer for the security layer.
 */
package com.solraria.kaas.library.internal.authentication;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

final class AuthServiceTlsCommunication implements TlsCommunication {

    private final AuthService authService;

    AuthServiceTlsCommunication(AuthService authService) {
        this.authService = authService;
    }

    @Override
    public final Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request) {
        // The bytes returned by send are ignored, so any completed send maps to SUCCESSFUL. A
        // failed send passes its error on unchanged.
        return authService.send(request.getPayload()).map(bytes -> TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL));
    }

    @Override
    public final Flowable<TlsDataContainer> dataReceived() {
        return authService.receive().map(TlsDataContainer::new);
    }
}
