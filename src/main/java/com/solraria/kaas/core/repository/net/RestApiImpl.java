/*
 * Implements RestApi over Retrofit and OkHttp, wrapping each remote call in the same RxJava chain.
 * baseUrl must run before any call: it stores the URL in KeyCoreRepository and builds the
 * RestService and ConnectionSpec that the chains use. When a call fails before producing a
 * response, the chain reads the shared volatile connectionState, probes connectivity when that
 * state is UNKNOWN or CONNECTED, and reports NetworkConnectionException unless the device is
 * connected and the error is not an IOException. Responses then pass ErrorMapper, errors are
 * retried per retryCount and retryOn, and bodies are mapped to entities.
 */
package com.solraria.kaas.core.repository.net;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionState;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.reactivex.Single;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Singleton
public final class RestApiImpl implements RestApi {

    /**
     * Package-private so ErrorMapper can pass it to KeyCoreRepository.flushParameters; this class
     * also uses it to save the URL, session flag, API key and secret. Set only by the injected
     * constructor.
     */
    Context context = null;

    /**
     * One instance is shared by every client createService builds. Each log line is URL-decoded
     * first, so '+' shows as a space and %XX escapes show as the characters they encode. If
     * decoding fails, the exception is logged instead of the line; a line with a '%' that starts
     * no escape is logged as it is.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
        try {
            Plop.d(URLDecoder.decode(message, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            Plop.e(uee);
        } catch (IllegalArgumentException iae) {
            Plop.d(message);
        }
    });

    // Last known Internet connection state, re-checked when a request fails
    private volatile InternetConnectionState connectionState = InternetConnectionState.UNKNOWN;

    private final VirtualKeyMapper virtualKeyMapper;
    private final EcuMessageMapper ecuMessageMapper;
    /**
     * Used through its instance in getRtcSync's final map step.
     */
    private final RtcSyncMapper rtcSyncMapper;

    /**
     * Serves as OkHttp's whole-call timeout and, cast to int, as the connectivity probe timeout; a
     * value over Integer.MAX_VALUE (2147483647 ms, about 24.8 days) would wrap when cast.
     */
    private final long timeoutMillis;
    /**
     * Upper bound on resubscriptions per call in Single.retry: 0 means one attempt only, 3 means
     * up to four attempts in total.
     */
    private final int retryCount;
    private final HttpLogLevel logLevel;
    private final CertificatePinner certificatePinner;
    /**
     * Sample throwables whose runtime classes pick which errors are retried; only their classes
     * matter. Null or empty means every error is retried until retryCount runs out.
     */
    private final List<Throwable> retryOn;

    /**
     * Set by baseUrl or the Parcel constructor and used to build service and connectionSpec; the
     * request methods do not read it again.
     */
    private String baseUrl;
    /**
     * Null until baseUrl runs, so a request method called earlier throws NullPointerException when
     * it dereferences service.
     */
    private RestService service;
    /**
     * One instance for the life of this object: every client createService builds adds it, so
     * setAuthentication and setSdkVersion reach services built before or after the call.
     */
    private AuthInterceptor authInterceptor;
    /**
     * Host and timeout handed to InternetConnectionChecker when a failed call needs a fresh
     * connectivity probe.
     */
    private InternetConnectionChecker.Spec connectionSpec;

    /**
     * Injected entry point. It only stores its arguments and creates the auth interceptor; no
     * service exists until baseUrl is called.
     */
    @Inject
    public RestApiImpl(final VirtualKeyMapper virtualKeyMapper,
                       final EcuMessageMapper ecuMessageMapper,
                       final RtcSyncMapper rtcSyncMapper,
                       @Named("timeout_call") final long timeoutMillis,
                       @Named("retry_number") final int retryCount,
                       final List<Throwable> retryOn,
                       final HttpLogLevel logLevel,
                       final CertificatePinner certificatePinner,
                       Context context) {

        this.rtcSyncMapper = rtcSyncMapper;
        // Created here, ahead of any createService call, so every client shares this one instance.
        authInterceptor = new AuthInterceptor();
        this.virtualKeyMapper = virtualKeyMapper;
        this.ecuMessageMapper = ecuMessageMapper;
        this.timeoutMillis = timeoutMillis;
        this.retryCount = retryCount;
        this.retryOn = retryOn;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
        this.context = context;
    }

    /**
     * Rebuilds service and connectionSpec for the new host each time it is called. Singles created
     * earlier keep the service they captured when their chain was assembled, and connectionState
     * is left as it is, so a state learned on the old host carries over.
     */
    @Override
    public void baseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
        // Saved before the service is built, so the URL is stored even if createService then
        // throws.
        com.solraria.kaas.core.security.core.KeyCoreRepository.setUrl(context, baseUrl);
        service = createService(this.baseUrl);
        // The probe targets the API base URL itself with the same timeout; ConnectionSpec accepts
        // only status 200 from it.
        connectionSpec = new ConnectionSpec(this.baseUrl, (int) timeoutMillis);
    }

    /**
     * Fetches the server time. The body's timestamp text goes through Joda's DateTime.parse, an
     * ISO-8601 parser, and the result is epoch milliseconds with any offset applied:
     * "1970-01-01T00:00:01Z" yields 1000. A null body or an unparsable timestamp ends the Single
     * with an error.
     */
    @Override
    public Single<Long> getServerTime() {

        // Order matters in this chain, which every request method repeats: the success hook sits
        // before onErrorResumeNext so only responses mark the state CONNECTED, ErrorMapper runs
        // after the error handler so it sees only responses, and retry comes after both so it can
        // resend on network errors and on ErrorMapper's exceptions alike.
        return service
                .getServerTime()
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    // Reached only when no Response was produced, e.g. a socket failure or a body
                    // Gson could not convert; HTTP error statuses still arrive as a Response and
                    // are handled by ErrorMapper. Every branch below ends in an error, so
                    // ErrorMapper never runs on this path.
                    Plop.e(error);
                    // Single.just reads the volatile field once, when the failure is handled, so
                    // later steps work with that snapshot.
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                // UNKNOWN and CONNECTED lead to a live probe through
                                // connectionSpec; any other state is reused without probing. Such
                                // a state then stays until a call in a method with a success hook
                                // succeeds, so later failures skip the probe meanwhile.
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                // Records the probed or reused state in the shared field, where
                                // the next failed call in any method reads it.
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                // Chooses the error the caller sees from the updated state.
                                switch (state) {
                                    case CONNECTED: {
                                        // Connected but failed at I/O level: reported as
                                        // NetworkConnectionException, which wraps error.getCause()
                                        // rather than the error itself. Any other error, such as a
                                        // JSON conversion failure, is passed on unchanged.
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        // Every state other than CONNECTED yields
                                        // NetworkConnectionException, whatever the error type.
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    // Returning true resubscribes, which sends the HTTP request again and reruns
                    // the connectivity handling. With retryCount 2 and an empty retryOn, a call
                    // failing three times emits its third error.
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        // Exact class equality: an entry whose class is IOException does not match
                        // a SocketTimeoutException, and subclasses are never matched.
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    // No entry matched: the error goes to the subscriber at once, even if retries
                    // remain.
                    return false;
                 })
                .map(Response::body)
                .map(body -> DateTime.parse(body.getTimestamp()).getMillis());
    }

    /**
     * Lists virtual keys through the same chain as getServerTime, then maps the body with
     * toVirtualKeys; a null body fails the Single at map(Response::body).
     */
    @Override
    public Single<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> getVirtualKeys() {

        return service
                .getVirtualKeys()
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::body)
                .map(this::toVirtualKeys);
    }

    /**
     * Builds a new list from the response's keys in their iteration order, dropping each key that
     * VirtualKeyMapper.mapVirtualKey turns into null: three keys with one unmappable yield two
     * entities. An empty collection yields an empty list; a null one throws NullPointerException
     * in the loop, which RxJava's map turns into the Single's error.
     */
    private List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> toVirtualKeys(
            final GetVirtualKeysJsonResponse json) throws Exception {

        final Collection<VirtualKeyJson> keyJsonList = json.getVirtualKeys();
        final List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> keys = new ArrayList<>();
        for (final VirtualKeyJson keyJson : keyJsonList) {
            final com.solraria.kaas.core.repository.entity.VirtualKeyEntity key = VirtualKeyMapper.mapVirtualKey(keyJson);
            // Skipping nulls keeps the returned list free of null entries.
            if (key != null) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Creates a key through the shared chain and maps the one returned key. Unlike toVirtualKeys,
     * nothing filters a null from the mapper here; RxJava's map rejects a null result with
     * NullPointerException, so that case ends as an error.
     */
    @Override
    public Single<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> createVirtualKey(final CreateVirtualKeyJsonRequest request) {

        return service
                .createVirtualKey(request)
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::body)
                .map(this::toVirtualKey);
    }

    /**
     * Returns mapVirtualKey's result for the response's single key as is.
     */
    private com.solraria.kaas.core.repository.entity.VirtualKeyEntity toVirtualKey(
            final CreateVirtualKeyJsonResponse json) throws Exception {

        return VirtualKeyMapper.mapVirtualKey(json.getVirtualKey());
    }

    /**
     * Sends the request's integrator id as its own service argument together with the whole
     * request, then maps the one returned key like createVirtualKey.
     */
    @Override
    public Single<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> updateVirtualKey(final UpdateVirtualKeyJsonRequest request) {

        return service
                .updateVirtualKey(request.getIntegratorId(), request)
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::body)
                .map(this::toUpdatedVirtualKey);
    }

    /**
     * Same mapping as toVirtualKey, for the update response type.
     */
    private com.solraria.kaas.core.repository.entity.VirtualKeyEntity toUpdatedVirtualKey(
            final UpdateVirtualKeyJsonResponse json) throws Exception {

        return VirtualKeyMapper.mapVirtualKey(json.getVirtualKey());
    }

    /**
     * Only the request's id reaches the service. The response body is emitted without mapping; if
     * a successful response has no body, map(Response::body) fails with NullPointerException.
     */
    @Override
    public Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(final RevokeVirtualKeyJsonRequest request) {

        return service
                .revokeVirtualKey(request.getId())
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::body);
    }

    /**
     * Messages for one shared device, mapped with the static EcuMessageMapper.toEcuMessages.
     */
    @Override
    public Single<List<com.solraria.kaas.core.repository.entity.EcuMessageEntity>> getEcuMessages(final String sharedDeviceId) {

        // The id is passed on unchecked; a null or empty id is left to RestService and the server.
        return service
                .getEcuMessages(sharedDeviceId)
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::body)
                .map(this::toEcuMessages);
    }

    /**
     * The ECU message list from the body is handed to the static mapper; a null result from it
     * ends the Single with NullPointerException in RxJava's map.
     */
    private List<com.solraria.kaas.core.repository.entity.EcuMessageEntity> toEcuMessages(
            final GetEcuMessagesJsonResponse json) throws Exception {

        return EcuMessageMapper.mapEcuMessages(json.getEcuMessages());
    }

    /**
     * Overload keyed by a list of shared device ids, mapped the same way as the single shared
     * device variant.
     */
    @Override
    public Single<List<com.solraria.kaas.core.repository.entity.EcuMessageEntity>> getEcuMessages(final List<String> sharedDeviceIds) {

        // The whole id list goes to the service in one call; the chain is the same as in the
        // single id variant.
        return service
                .getEcuMessages(sharedDeviceIds)
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::body)
                .map(this::toEcuMessagesList);
    }

    /**
     * Same mapping as toEcuMessages.
     */
    private List<com.solraria.kaas.core.repository.entity.EcuMessageEntity> toEcuMessagesList(
            final GetEcuMessagesJsonResponse json) throws Exception {

        return EcuMessageMapper.mapEcuMessages(json.getEcuMessages());
    }

    /**
     * Emits only true or an error: ErrorMapper has already thrown for any unsuccessful response,
     * so Response::isSuccessful never sees one. The body is not read.
     */
    @Override
    public Single<Boolean> sendEcuCommands(final EcuCommandJsonRequest sendDeviceCommandsRequest) {

        return service
                .sendEcuCommands(sendDeviceCommandsRequest)
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::isSuccessful);
    }

    /**
     * Same chain as sendEcuCommands and the same result rule: true on a successful response, an
     * error otherwise.
     */
    @Override
    public Single<Boolean> updateClientDevice(final UpdateClientDeviceJsonRequest updateClientDeviceJsonRequest) {

        return service
                .updateClientDevice(updateClientDeviceJsonRequest)
                .doOnSuccess(response -> connectionState = InternetConnectionState.CONNECTED)
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::isSuccessful);
    }

    /**
     * The credentials go into the shared interceptor, so later requests through the current
     * service carry them without rebuilding it. The store is then marked authenticated and the
     * key and secret are saved. ErrorMapper clears the stored credentials on 401 or 412.
     */
    @Override
    public void setAuthentication(final String apiKey, final String secret) {
        authInterceptor.setCredentials(apiKey, secret);
        com.solraria.kaas.core.security.core.KeyCoreRepository.setSessionOpen(context,true);
        com.solraria.kaas.core.security.core.KeyCoreRepository.setApiKey(context,apiKey);
        com.solraria.kaas.core.security.core.KeyCoreRepository.setSecretKey(context,secret);
    }

    /**
     * Tags the SDK version with a fixed prefix before storing it in the shared interceptor, e.g.
     * "V" becomes "KaasCustomerLib_V"; a null argument becomes "KaasCustomerLib_null" through
     * String.format.
     */
    @Override
    public void setSdkVersion(final String sdkVersion) {
        authInterceptor.setSdkVersion(String.format("%s_%s", "KaasCustomerLib", sdkVersion));
    }

    /**
     * Requests RTC sync data with the shared device id, request id and function code as three
     * service arguments, and maps the body with rtcSyncMapper. This chain has no success hook, so
     * success here never sets connectionState to CONNECTED; a non-connected state stored earlier
     * keeps being reused without a probe until another method succeeds.
     */
    @Override
    public Single<RtcSyncPrivate> getRtcSync(final RtcSyncJsonRequest request) {

        return service
                .getRtcSync(request.getSharedDeviceId(), request.getRtcRequestId(), request.getFunctionCode())
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::body)
                .map(rtcSyncMapper::toRtcSync);
    }

    /**
     * Fetches the middleware public key and emits the body unmapped. Like getRtcSync, success does
     * not set connectionState, so only the other methods move it back to CONNECTED.
     */
    @Override
    public Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey() {

        return service
                .getMiddlewarePublicKey()
                .onErrorResumeNext(error -> {
                    Plop.e(error);
                    return Single.just(connectionState)
                            .doOnSuccess(state -> Plop.d("Last known Internet connection state: %s",state))
                            .flatMap(state -> {
                                final Single<InternetConnectionState> source;
                                switch (state) {
                                    case UNKNOWN:
                                    case CONNECTED: {
                                        source = InternetConnectionChecker.getInternetConnectionState(connectionSpec);
                                        break;
                                    }
                                    default: {
                                        source = Single.just(state);
                                        break;
                                    }
                                }
                                return source;
                            })
                            .doOnSuccess(state -> {
                                Plop.d("Updated Internet connection state: %s",state);
                                connectionState = state;
                            })
                            .flatMap(state -> {
                                switch (state) {
                                    case CONNECTED: {
                                        if (error instanceof IOException) {
                                            return Single.error(new NetworkConnectionException(error.getCause()));
                                        }
                                        return Single.error(error);
                                    }
                                    default: {
                                        return Single.error(new NetworkConnectionException(error.getCause()));
                                    }
                                }
                            });
                })
                .map(new ErrorMapper<>(this))
                .retry(retryCount, throwable -> {
                    if (retryOn == null || retryOn.isEmpty()) {
                        return true;
                    }
                    for (final Throwable t : retryOn) {
                        if (t.getClass() == throwable.getClass()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(Response::body);
    }

    /**
     * Builds a new OkHttp client and Retrofit service for host on every call; nothing is cached.
     * The logging and auth interceptors are the shared fields, so setting the log level here
     * applies to clients built earlier too.
     */
    private RestService createService(final String host) {

        // The level comes from the constructor's logLevel, so each rebuild sets the same value.
        loggingInterceptor.setLevel(toLoggingLevel(logLevel));

        // Interceptors run in the order added, so the logger sees each request before
        // AuthInterceptor handles it. callTimeout bounds the whole call, from connecting to
        // reading the body, rather than each phase.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(authInterceptor)
                .certificatePinner(toOkHttpPinner(certificatePinner))
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();

        // Registers DateTimeAdapter so DateTime fields in requests and responses travel as epoch
        // seconds. ErrorMapper parses error bodies with a plain Gson that lacks this adapter.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .create();

        // Retrofit throws IllegalArgumentException if host is not a valid HTTP or HTTPS URL or its
        // path does not end in '/', so baseUrl fails for such input after the URL is already
        // saved.
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(host)
                .client(okHttpClient)
                .build()
                .create(RestService.class);
    }

    /**
     * Maps the library's level to OkHttp's; the default branch covers NONE and any other constant
     * not listed.
     */
    private static HttpLoggingInterceptor.Level toLoggingLevel(final HttpLogLevel logLevel) {
        final HttpLoggingInterceptor.Level level;
        switch (logLevel) {
            case BASIC: {
                level = HttpLoggingInterceptor.Level.BASIC;
                break;
            }
            case HEADERS: {
                level = HttpLoggingInterceptor.Level.HEADERS;
                break;
            }
            case BODY: {
                level = HttpLoggingInterceptor.Level.BODY;
                break;
            }
            default: {
                level = HttpLoggingInterceptor.Level.NONE;
                break;
            }
        }
        return level;
    }

    /**
     * A null pinner, a null map or an empty map falls back to OkHttp's DEFAULT pinner, which pins
     * nothing. Otherwise each host entry adds all its pins at once: a host mapped to two pins
     * accepts a certificate chain matching either.
     */
    private static okhttp3.CertificatePinner toOkHttpPinner(final CertificatePinner certificatePinner) {
        final okhttp3.CertificatePinner result;
        if (certificatePinner == null || certificatePinner.getPins() == null || certificatePinner.getPins().isEmpty()) {
            result = okhttp3.CertificatePinner.DEFAULT;
        } else {
            final okhttp3.CertificatePinner.Builder certificatePinnerBuilder =
                    new okhttp3.CertificatePinner.Builder();

            for (final Map.Entry<String, List<String>> pinEntry : certificatePinner.getPins().entrySet()) {
                final String host = pinEntry.getKey();
                final List<String> pins = pinEntry.getValue();
                // The list is copied into a presized array for the builder's varargs; a null list
                // for a host throws NullPointerException here.
                certificatePinnerBuilder.add(host, pins.toArray(new String[pins.size()]));
            }
            result = certificatePinnerBuilder.build();
        }
        return result;
    }

    // Serializes DateTime as epoch seconds
    final class DateTimeAdapter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

        /**
         * Private, yet createService can still instantiate it, since it is a member of the
         * enclosing class.
         */
        private DateTimeAdapter() {
        }

        @Override
        public JsonElement serialize(final DateTime src, final Type typeOfSrc,
                                     final JsonSerializationContext context) {

            // Integer division truncates toward zero, so sub-second precision is lost: 1500 ms
            // serializes as 1, which reads back as 1000 ms.
            return new JsonPrimitive(src.getMillis() / DateTimeConstants.MILLIS_PER_SECOND);
        }

        @Override
        public DateTime deserialize(final JsonElement json, final Type typeOfT,
                                    final JsonDeserializationContext context)
                throws JsonParseException {

            // Seconds back to milliseconds: 2 becomes 2000. The product is a long, so only values
            // beyond about 9.2e15 seconds overflow.
            return new DateTime(json.getAsLong() * DateTimeConstants.MILLIS_PER_SECOND);
        }
    }

    /**
     * Rebuilds an instance from a Parcel. Fields are read in the exact order writeToParcel writes
     * them; changing one side alone misreads every field after the change. Field initializers
     * still run, so the logging interceptor is a fresh one, and service and connectionSpec are
     * rebuilt at the end from the parcelled baseUrl.
     */
    protected RestApiImpl(Parcel in) {
        virtualKeyMapper = in.readParcelable(VirtualKeyMapper.class.getClassLoader());
        ecuMessageMapper = in.readParcelable(EcuMessageMapper.class.getClassLoader());
        rtcSyncMapper = in.readParcelable(RtcSyncMapper.class.getClassLoader());
        timeoutMillis = in.readLong();
        retryCount = in.readInt();
        int tmpLogLevel = in.readInt();
        // -1 stands for a null level; any other int indexes HttpLogLevel.values(), so reordering
        // that enum changes what earlier parcels decode to.
        logLevel = tmpLogLevel == -1 ? null : HttpLogLevel.values()[tmpLogLevel];
        certificatePinner = in.readParcelable(CertificatePinner.class.getClassLoader());
        // readList fills an existing list, so the list is created before the read.
        retryOn = new ArrayList<Throwable>();
        in.readList(retryOn, Throwable.class.getClassLoader());
        baseUrl = in.readString();
        authInterceptor = in.readParcelable(AuthInterceptor.class.getClassLoader());
        // Restoring the state means a remembered non-connected state keeps skipping probes after
        // the rebuild.
        connectionState = (InternetConnectionState) in.readSerializable();
        // Built here instead of through baseUrl, so the URL is not saved to KeyCoreRepository
        // again.
        service = createService(baseUrl);
        connectionSpec = new ConnectionSpec(baseUrl, (int) timeoutMillis);
    }

    /**
     * Defines the parcel layout read by the Parcel constructor. service, connectionSpec, context
     * and the logging interceptor are not written; the constructor rebuilds the first two.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(virtualKeyMapper, flags);
        dest.writeParcelable(ecuMessageMapper, flags);
        dest.writeParcelable(rtcSyncMapper, flags);
        dest.writeLong(timeoutMillis);
        dest.writeInt(retryCount);
        // Ordinal, or -1 for null, matching the read side.
        dest.writeInt(logLevel == null ? -1 : logLevel.ordinal());
        dest.writeParcelable(certificatePinner, flags);
        // Each Throwable is Serializable, so Parcel.writeList stores the retryOn entries as
        // serialized objects.
        dest.writeList(retryOn);
        dest.writeString(baseUrl);
        dest.writeParcelable(authInterceptor, flags);
        dest.writeSerializable(connectionState);
    }

    /**
     * 0: no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory; createFromParcel goes through the Parcel constructor, and newArray only
     * allocates.
     */
    public static final Parcelable.Creator<RestApiImpl> CREATOR = new Parcelable.Creator<RestApiImpl>() {
        @Override
        public RestApiImpl createFromParcel(Parcel in) {
            return new RestApiImpl(in);
        }

        @Override
        public RestApiImpl[] newArray(int size) {
            return new RestApiImpl[size];
        }
    };
}
