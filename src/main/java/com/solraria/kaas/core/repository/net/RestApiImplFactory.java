/*
 * Factory in Dagger's style that builds a RestApiImpl from nine providers: three response mappers,
 * timeout and retry settings, an error list, the HTTP log level, a certificate pinner and an
 * Android context. create() only stores the providers in a new factory. Each get() asks every
 * provider for a value and passes the nine values by position to the RestApiImpl constructor, so
 * the factory keeps no RestApiImpl of its own. The argument order in get() must match that
 * constructor's parameter order.
 */
package com.solraria.kaas.core.repository.net;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class RestApiImplFactory implements Factory<RestApiImpl> {
    private final Provider<VirtualKeyMapper> virtualKeyMapperProvider;
    private final Provider<EcuMessageMapper> ecuMessageMapperProvider;
    private final Provider<RtcSyncMapper> rtcSyncMapperProvider;
    /**
     * The call timeout in milliseconds and the number of retries, as RestApiImpl's constructor
     * takes them.
     */
    private final Provider<Long> timeoutMillisProvider;
    private final Provider<Integer> retryCountProvider;
    /**
     * A list of Throwable handed to RestApiImpl as is; the factory only forwards it.
     */
    private final Provider<List<Throwable>> errorsProvider;
    private final Provider<HttpLogLevel> logLevelProvider;
    private final Provider<CertificatePinner> pinnerProvider;
    private final Provider<Context> contextProvider;

    /**
     * Private, so instances come only from create(); the parameters follow the same order as
     * create() and get().
     */
    private RestApiImplFactory(Provider<VirtualKeyMapper> virtualKeyMapperProvider,
                               Provider<EcuMessageMapper> ecuMessageMapperProvider,
                               Provider<RtcSyncMapper> rtcSyncMapperProvider,
                               Provider<Long> timeoutMillisProvider,
                               Provider<Integer> retryCountProvider,
                               Provider<List<Throwable>> errorsProvider,
                               Provider<HttpLogLevel> logLevelProvider,
                               Provider<CertificatePinner> pinnerProvider,
                               Provider<Context> contextProvider) {

        this.virtualKeyMapperProvider = virtualKeyMapperProvider;
        this.ecuMessageMapperProvider = ecuMessageMapperProvider;
        this.rtcSyncMapperProvider = rtcSyncMapperProvider;
        this.timeoutMillisProvider = timeoutMillisProvider;
        this.retryCountProvider = retryCountProvider;
        this.errorsProvider = errorsProvider;
        this.logLevelProvider = logLevelProvider;
        this.pinnerProvider = pinnerProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public RestApiImpl get() {
        // Providers are queried on every call, in declaration order. All nine argument types
        // differ, so a misordered argument fails to compile rather than silently passing a value
        // to the wrong parameter.
        return new RestApiImpl(
                virtualKeyMapperProvider.get(),
                ecuMessageMapperProvider.get(),
                rtcSyncMapperProvider.get(),
                timeoutMillisProvider.get(),
                retryCountProvider.get(),
                errorsProvider.get(),
                logLevelProvider.get(),
                pinnerProvider.get(),
                contextProvider.get());
    }

    /**
     * Static entry point for the injection graph; it stores the providers without calling them, so
     * nothing is resolved until get() runs.
     */
    public static RestApiImplFactory create(Provider<VirtualKeyMapper> virtualKeyMapperProvider,
                                            Provider<EcuMessageMapper> ecuMessageMapperProvider,
                                            Provider<RtcSyncMapper> rtcSyncMapperProvider,
                                            Provider<Long> timeoutMillisProvider,
                                            Provider<Integer> retryCountProvider,
                                            Provider<List<Throwable>> errorsProvider,
                                            Provider<HttpLogLevel> logLevelProvider,
                                            Provider<CertificatePinner> pinnerProvider,
                                            Provider<Context> contextProvider) {
        return new RestApiImplFactory(virtualKeyMapperProvider, ecuMessageMapperProvider, rtcSyncMapperProvider, timeoutMillisProvider, retryCountProvider, errorsProvider, logLevelProvider, pinnerProvider, contextProvider);
    }
}
