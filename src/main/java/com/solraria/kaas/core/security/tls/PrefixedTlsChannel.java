/*
 * Adapts a TLS communication into a byte channel that can tag outgoing payloads with a one-byte
 * prefix and remove that tag from incoming ones; the routing-controller methods reuse the same
 * logic by delegation.
 */
package com.solraria.kaas.core.security.tls;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.security.routing.RoutingController;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * A prefixed channel wraps a tls communication.
 * When the prefix is enabled, the prefix byte is prepended to sent data,
 * and stripped from received data that starts with it.
 */
public final class PrefixedTlsChannel implements TlsChannel, RoutingController {

    private final TlsCommunication tlsCommunication;

    /**
     * Both are set only in the constructor, so one instance applies a single prefix policy to
     * sending and receiving.
     */
    private byte prefix;
    private boolean prefixEnabled;

    public PrefixedTlsChannel(TlsCommunication tlsCommunication, boolean prefixEnabled, byte prefix) {
        this.tlsCommunication = tlsCommunication;
        this.prefix = prefix;
        this.prefixEnabled = prefixEnabled;
    }

    @Override
    public Single<TlsWriteDataResponse> send(byte[] data) {
        return Single.just(data)
                .map(bytes -> {
                    if (prefixEnabled) {
                        return prependByte(this.prefix, bytes);
                    }
                    return bytes;
                })
                .map(TlsWriteDataRequest::build)
                .flatMap(tlsCommunication::writeData);
    }

    @Override
    public Flowable<CipheredDataContainer> receive() {
        return tlsCommunication.dataReceived()
                .map(TlsDataContainer::getPayload)
                .map(bytes -> {
                    if (prefixEnabled) {
                        // An empty payload, or one whose first byte differs, passes through
                        // unchanged, so [05, AA] becomes [AA] but [AA] and [] stay as they are.
                        boolean hasPrefix = bytes.length > 0 && bytes[0] == this.prefix;
                        if (hasPrefix) {
                            return stripByte(bytes);
                        }
                    }
                    return bytes;
                })
                .map(CipheredDataContainer::new);
    }

    /**
     * Ciphered writes and reads reuse send and receive, so both interfaces get the same prefix
     * handling.
     */
    @Override
    public Single<TlsWriteDataResponse> writeCipheredData(byte[] ciphered) {
        return send(ciphered);
    }

    @Override
    public Flowable<CipheredDataContainer> cipheredDataReceived() {
        return receive();
    }

    private byte[] prependByte(byte prefixByte, byte[] data) {
        byte[] result = new byte[data.length + 1];
        result[0] = prefixByte;
        System.arraycopy(data, 0, result, 1, data.length);
        return result;
    }

    private byte[] stripByte(byte[] data) {
        // Needs at least one byte; receive only calls it after checking the length.
        byte[] result = new byte[data.length - 1];
        System.arraycopy(data, 1, result, 0, data.length - 1);
        return result;
    }


}
