package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The authentication characteristic: it carries the TLS records between the phone's security
 * core and the device, each record as one message.
 */
public final class AuthService {

    private final SegProtocol channel;

    AuthService(SegProtocol channel) {
        this.channel = channel;
    }

    /**
     * Succeeds with the bytes once they are all written.
     */
    public Single<byte[]> send(byte[] data) {
        return channel.send(data);
    }

    public Flowable<byte[]> receive() {
        return channel.receive();
    }
}
