/*
 * Declares the network contract. It holds the header names AuthInterceptor uses when signing,
 * setters for credentials, SDK version and base URL, and RxJava Single calls for server time,
 * virtual key listing, creation, update and revocation, ECU messages and commands, client device
 * updates, RTC sync and the middleware public key. Each call yields a Single that emits one result
 * or an error. Because the interface extends Parcelable, every implementation must also be
 * parcelable.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

public interface RestApi extends Parcelable {

    /**
     * These are the header names AuthInterceptor attaches to signed requests; the two version
     * headers follow a different naming style from the x-kaas ones.
     */
    String HEADER_AUTH_API = "x-kaas-apikey";
    String HEADER_AUTH_SIGNATURE = "x-kaas-signature";
    String HEADER_SIGNATURE_TYPE = "x-kaas-signature-type";
    String HEADER_CLIENT_SDK_VERSION = "Client_SDKVersion";
    String HEADER_KAAS_CORE_SDK_VERSION = "KaaSCore_SDKVersion";

    /**
     * Supplies the API key and secret that are stored for request signing.
     */
    void setAuthentication(String apiKey, String secret);

    void setSdkVersion(String sdkVersion);

    void baseUrl(String url);

    /**
     * Gets server time
     */
    Single<Long> getServerTime();

    Single<List<VirtualKeyEntity>> getVirtualKeys();

    Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest body);

    Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest body);

    Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest body);

    /**
     * Looks up messages for one shared device.
     */
    Single<List<EcuMessageEntity>> getEcuMessages(String sharedDeviceId);

    /**
     * Batch form of the single-device lookup, taking several shared device ids in one call.
     */
    Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIdList);

    Single<Boolean> sendEcuCommands(EcuCommandJsonRequest body);

    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest body);

    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest body);

    Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey();
}
