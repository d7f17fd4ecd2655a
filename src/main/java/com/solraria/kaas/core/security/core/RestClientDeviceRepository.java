/*
 * Implements the client-device repository by passing each update request straight to the REST API,
 * and adds a static helper that renders bytes as lowercase hex.
 */
package com.solraria.kaas.core.security.core;

import com.solraria.kaas.core.repository.data.source.ClientDeviceRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

public final class RestClientDeviceRepository implements ClientDeviceRepository {

    private RestApi restApi;

    public RestClientDeviceRepository(RestApi restApi) {
        this.restApi = restApi;
    }

    public RestClientDeviceRepository() {
    }
    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest updateClientDeviceJsonRequest) {
        return this.restApi.updateClientDevice(updateClientDeviceJsonRequest);
    }

    /**
     * Each byte is masked to 0..255 and 0x100 is added, so its hex form always has three digits
     * and dropping the first leaves two zero-padded ones: -1 gives 0x1FF, "1ff", "ff"; 5 gives
     * "105", "05". Null input yields an empty string.
     */
    public static String toHexString(byte[] bytes) {
        final int initialCapacity;
        if (bytes != null) {
            initialCapacity = (bytes.length << 1) + 2;
        } else {
            initialCapacity = 16;
        }
        final StringBuilder sb = new StringBuilder(initialCapacity);
        if (bytes != null) {
            for (int i = 0; i < bytes.length; ++i) {
                sb.append(
                        Integer.toString((bytes[i] & 0xFF) + 0x100, 16)
                                .substring(1));
            }
        }
        return sb.toString();
    }
}
