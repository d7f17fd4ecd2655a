/*
 * Retrofit interface for the backend: each method maps one HTTP verb and path to a Single, and
 * Retrofit supplies the implementation at runtime. Every return type wraps its body in Response,
 * so a non-2xx status still arrives as a success and the caller must read the status code. Only
 * transport failures reach onError. Paths have no leading slash, so they resolve under the base
 * URL and keep any path it already carries. The ECU command upload is the only endpoint outside
 * mobilevkapi.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's REST endpoints, relative to the base URL. AuthInterceptor signs each call with
 * the path less its "/mobilevkapi" or "/1/syncgateway" prefix.
 */
interface RestService {

    @GET("mobilevkapi/time")
    Single<Response<GetServerTimeJsonResponse>> getServerTime();

    @GET("mobilevkapi/keys")
    Single<Response<GetVirtualKeysJsonResponse>> getVirtualKeys();

    @POST("mobilevkapi/keys")
    Single<Response<CreateVirtualKeyJsonResponse>> createVirtualKey(@Body CreateVirtualKeyJsonRequest body);

    /**
     * The {id} segment is filled from the integratorId argument and URL-encoded by Retrofit.
     */
    @PUT("mobilevkapi/keys/{id}")
    Single<Response<UpdateVirtualKeyJsonResponse>> updateVirtualKey(@Path("id") String integratorId,
                                                                    @Body UpdateVirtualKeyJsonRequest body);

    /**
     * DELETE carries no body; the key is named only by the path.
     */
    @DELETE("mobilevkapi/keys/{id}")
    Single<Response<RevokeVirtualKeyJsonResponse>> revokeVirtualKey(@Path("id") String id);

    /**
     * Two overloads share this name. A String argument picks this path form, and a List picks the
     * query form below.
     */
    @GET("mobilevkapi/ecumessages/{sharedDeviceId}")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(@Path("sharedDeviceId") String sharedDeviceId);

    /**
     * A list becomes repeated parameters. For example, [a, b] gives
     * shared_device_id=a&shared_device_id=b, and an empty list adds none.
     */
    @GET("mobilevkapi/ecumessages")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(@Query("shared_device_id") List<String> sharedDeviceIds);

    /**
     * Response<Void> has no body to read; only the status code tells whether the call succeeded.
     */
    @POST("1/syncgateway/ecucommands")
    Single<Response<Void>> sendEcuCommands(@Body EcuCommandJsonRequest body);

    @PUT("mobilevkapi/clientdevice")
    Single<Response<Void>> updateClientDevice(@Body UpdateClientDeviceJsonRequest body);

    /**
     * A null rtcRequestId or functionCode is left out of the URL rather than sent empty.
     */
    @GET("mobilevkapi/rtcsync/{sharedDeviceId}")
    Single<Response<GetRtcSyncJsonResponse>> getRtcSync(@Path("sharedDeviceId") String sharedDeviceId,
                                                        @Query("rtc_request_id") String rtcRequestId,
                                                        @Query("function_code") String functionCode);

    @GET("mobilevkapi/publickey")
    Single<Response<GetMiddlewarePublicKeyJsonResponse>> getMiddlewarePublicKey();
}
