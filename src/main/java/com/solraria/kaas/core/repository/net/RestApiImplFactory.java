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

/**
 * Each get() builds a new RestApiImpl and draws one value from every provider at that moment, so
 * scoping rests with the providers.
 */
public final class RestApiImplFactory implements Factory<RestApiImpl> {
    private final Provider<VirtualKeyMapper> commandProvider;
    private final Provider<EcuMessageMapper> sessionProvider;
    private final Provider<RtcSyncMapper> ecpProvider;
    /**
     * These two providers are told apart only by their Long and Integer types. Their meaning is
     * set by RestApiImpl's constructor.
     */
    private final Provider<Long> longProvider;
    private final Provider<Integer> intProvider;
    private final Provider<List<Throwable>> errorsProvider;
    private final Provider<HttpLogLevel> logLevelProvider;
    private final Provider<CertificatePinner> pinnerProvider;
    private final Provider<Context> contextProvider;

    private RestApiImplFactory(Provider<VirtualKeyMapper> commandProvider,
                               Provider<EcuMessageMapper> sessionProvider,
                               Provider<RtcSyncMapper> ecpProvider,
                               Provider<Long> longProvider,
                               Provider<Integer> intProvider,
                               Provider<List<Throwable>> errorsProvider,
                               Provider<HttpLogLevel> logLevelProvider,
                               Provider<CertificatePinner> pinnerProvider,
                               Provider<Context> contextProvider) {

        this.commandProvider = commandProvider;
        this.sessionProvider = sessionProvider;
        this.ecpProvider = ecpProvider;
        this.longProvider = longProvider;
        this.intProvider = intProvider;
        this.errorsProvider = errorsProvider;
        this.logLevelProvider = logLevelProvider;
        this.pinnerProvider = pinnerProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public RestApiImpl get() {
        // The argument order must match RestApiImpl's constructor. The values are taken in this
        // order, so any provider side effects also run in this order.
        return new RestApiImpl(
                commandProvider.get(),
                sessionProvider.get(),
                ecpProvider.get(),
                longProvider.get(),
                intProvider.get(),
                errorsProvider.get(),
                logLevelProvider.get(),
                pinnerProvider.get(),
                contextProvider.get());
    }

    /**
     * This is the only way to build the factory, since the constructor is private. The providers
     * are stored as given, with no null checks.
     */
    public static RestApiImplFactory create(Provider<VirtualKeyMapper> commandProvider,
                                            Provider<EcuMessageMapper> sessionProvider,
                                            Provider<RtcSyncMapper> ecpProvider,
                                            Provider<Long> longProvider,
                                            Provider<Integer> intProvider,
                                            Provider<List<Throwable>> errorsProvider,
                                            Provider<HttpLogLevel> logLevelProvider,
                                            Provider<CertificatePinner> pinnerProvider,
                                            Provider<Context> contextProvider) {
        return new RestApiImplFactory(commandProvider, sessionProvider, ecpProvider, longProvider, intProvider, errorsProvider, logLevelProvider, pinnerProvider, contextProvider);
    }
}
