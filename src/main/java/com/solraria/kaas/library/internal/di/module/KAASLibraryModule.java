/*
 * Builds the library's Dagger bindings from three values handed in at construction: the
 * Application, a PushController created outside the graph, and the user authentication flag. The
 * Application feeds the security, BLE and repository configs. The repository config also carries
 * the certificate pinner and is passed to the shared RepositoryFactory, whose init call must run
 * before any repository or RestApi getter; the graph guarantees this because each of those
 * providers takes the factory as a parameter. The task executor, time synchronizer and the two
 * named SynthesisService bindings return the injected implementations unchanged.
 */
package com.solraria.kaas.library.internal.di.module;

import android.app.Application;
import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.executor.ThreadPoolTaskExecutor;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizer;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizerImpl;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;
import com.solraria.kaas.library.internal.synthesis.UnsupportedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.push.PushController;
import com.polidea.rxandroidble2.RxBleClient;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Dagger module that exposes the application, push controller and user authentication flag passed
 * in from outside the graph, next to the bindings built from them.
 */
@Module
public class KAASLibraryModule {

    /**
     * Kept for the module's lifetime; every config, both BLE clients and the Context binding are
     * built from this one Application.
     */
    private final Application application;
    private final PushController pushController;
    private final boolean userAuthenticationEnabled;

    /**
     * The three values are stored as given, without null checks, and each is read by the providers
     * below.
     */
    public KAASLibraryModule(Application application, PushController pushController, boolean userAuthenticationEnabled) {
        this.application = application;
        this.pushController = pushController;
        this.userAuthenticationEnabled = userAuthenticationEnabled;
    }

    @Provides
    @Singleton
    public SecurityController provideSecurityController(SecurityFactory.Config config) {
        return SecurityFactory.INSTANCE.getSecurityController(config);
    }

    @Provides
    @Singleton
    public SecurityFactory.Config provideSecurityConfig() {
        // The TLS handshake is limited to 5 seconds; provideSecurityController turns this config
        // into the SecurityController.
        return new SecurityFactory.Config(application)
                .setTlsHandshakeTimeout(5, TimeUnit.SECONDS);
    }

    @Provides
    @Singleton
    public KaasBleClient provideBleClient() {
        return KaasBleClient.create(application);
    }

    @Provides
    @Singleton
    public PushController providePushController() {
        return pushController;
    }

    @Provides
    @Singleton
    public RxBleClient provideRxBleClient() {
        return RxBleClient.create(application);
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    public VirtualKeyRepository provideVirtualKeyRepository(RepositoryFactory factory) {
        return factory.getVirtualKeyRepository();
    }

    @Provides
    @Singleton
    public RepositoryFactory.Config provideRepositoryConfig(CertificatePinner certificatePinner) {
        // Repository HTTP traffic is logged at BASIC level and each call is capped at 15 seconds,
        // three times the 5-second handshake limit in the security config.
        return new RepositoryFactory.Config(application)
                .setHttpLoggingLevel(HttpLogLevel.BASIC)
                .setCallTimeout(15, TimeUnit.SECONDS)
                .addCertificatePinner(certificatePinner);
    }

    @Provides
    @Singleton
    public CertificatePinner provideCertificatePinner() {
        // Both pins are registered under one host name, and this pinner is the one added to the
        // repository config, so editing these entries changes what the repositories pin for that
        // host.
        return new CertificatePinner.Builder()
                .add("keyserver.example", "sha256/NrE5cYNe9ufBNH/MLZISXTYxFLQNZHUNpMTlA3K62bs=")
                .add("keyserver.example", "sha256/dGXZHtkBqCWnoPftHtXQfY8z9BmO2Uc8mF37Vr2nBU0=")
                .build();
    }

    @Provides
    @Singleton
    public RepositoryFactory provideRepositoryFactory(RepositoryFactory.Config config) {
        // init changes the process-wide INSTANCE before it is returned. @Singleton keeps this to
        // one call per component, and every repository and RestApi provider takes this factory as
        // a parameter, so none of them reads it before init has run.
        RepositoryFactory.INSTANCE.init(config);
        return RepositoryFactory.INSTANCE;
    }

    @Provides
    @Singleton
    public EcuMessageRepository provideEcuMessageRepository(RepositoryFactory factory) {
        return factory.getEcuMessageRepository();
    }

    @Provides
    @Singleton
    public EcuCommandRepository provideEcuCommandRepository(RepositoryFactory factory) {
        return factory.getEcuCommandRepository();
    }

    @Provides
    @Singleton
    public ClientDeviceRepository provideClientDeviceRepository(RepositoryFactory factory) {
        return factory.getClientDeviceRepository();
    }

    @Provides
    @Singleton
    public RtcSyncRepository provideRtcSyncRepository(RepositoryFactory factory) {
        return factory.getRtcSyncRepository();
    }

    @Provides
    @Singleton
    public RestApi provideRestApi(RepositoryFactory factory) {
        return factory.getRestApi();
    }

    @Provides
    public boolean provideUserAuthenticationEnabled() {
        return userAuthenticationEnabled;
    }

    /**
     * Binds the {@link TaskExecutor} interface to its implementation.
     */
    @Provides
    @Singleton
    public TaskExecutor provideTaskExecutor(final ThreadPoolTaskExecutor defaultTaskExecutor) {
        // @Singleton means every TaskExecutor user in the component shares this one
        // ThreadPoolTaskExecutor.
        return defaultTaskExecutor;
    }

    @Provides
    @Singleton
    public TimeSynchronizer provideTimeSynchronizer(TimeSynchronizerImpl impl) {
        // Callers asking for TimeSynchronizer receive the injected TimeSynchronizerImpl, shared
        // across the component.
        return impl;
    }

    @Provides
    @Singleton
    public KaasConfig provideKaasConfig() {
        // Built with the no-argument constructor; @Singleton makes this one instance shared by the
        // component.
        return new KaasConfig();
    }

    @Provides
    @Singleton
    @Named("RabbitVehicleDataController")
    public SynthesisService provideRabbitVehicleDataController(final VehicleDataSynthesisService vehicleDataSynthesisService) {
        // Consumers must inject this with the exact name RabbitVehicleDataController, or Dagger
        // reports a missing binding at compile time.
        return vehicleDataSynthesisService;
    }

    /**
     * The MOUSE module type offers no vehicle data: its controller refuses every request.
     */
    @Provides
    @Singleton
    @Named("MouseVehicleDataController")
    public SynthesisService provideMouseVehicleDataController(final UnsupportedSynthesisService unsupportedSynthesisService) {
        return unsupportedSynthesisService;
    }
}
