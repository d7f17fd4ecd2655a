package com.solraria.kaas.core.repository;

import android.content.Context;

import com.solraria.kaas.core.repository.internal.di.RepositoryComponentHolder;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.device.DeviceIdentity;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Preconditions;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A factory to instantiate singleton
 * {@link RepositoryFactory#init(Context)} should be called first and only once to prepare the {@link RepositoryFactory}
 */
public enum RepositoryFactory {
    /**
     * The single enum constant holds the injected repositories for the whole process.
     */
    INSTANCE;

    @Inject
    ClientDeviceDataRepository clientDeviceRepository;

    @Inject
    EcuCommandRepository ecuCommandRepository;

    @Inject
    EcuMessageRepository ecuMessageRepository;

    @Inject
    RtcSyncRepository rtcSyncRepository;

    @Inject
    VirtualKeyRepository virtualKeyRepository;

    @Inject
    RestApi restApi;

    /**
     * Set by the first init call and never reset, so only that first call configures anything.
     */
    AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Initialize Dagger components
     *
     * @param context the {@link Context}
     */
    public final void init(Context context) {
        // Uses the Config defaults: no retries, a 10 s timeout, no HTTP logging and an empty
        // certificate pinner.
        this.init(new Config(context));
    }

    /**
     * Initialize Dagger components
     *
     * @param config {@link Config} container
     */
    public final void init(Config config) {
        synchronized (this) {
            // getAndSet flips the flag before setup runs. A second call returns without effect,
            // even with a different Config. If setup throws, later calls still do nothing.
            if (!initialized.getAndSet(true)) {
                // Provide first to the components the needed arguments.
                RepositoryComponentHolder.init(
                        config.context,
                        config.httpLogLevel,
                        config.retryNumber,
                        config.throwableClasses,
                        config.callTimeout,
                        config.certificatePinner
                );
                // Must follow initialize, which supplies the arguments the component needs.
                RepositoryComponentHolder.component().inject(INSTANCE);

                // Preload the device id.
                DeviceIdentity deviceIdentity = new DeviceIdentity();
                // Both identifiers are read here so they are produced during init rather than on
                // first use.
                deviceIdentity.getSharedDeviceId();
                deviceIdentity.getDeviceId();
            }
        }
    }

    /**
     * @return an instance of {@link ClientDeviceDataRepository} if {@link RepositoryFactory#init(Context)} has already been called
     * @throws IllegalStateException if {@link RepositoryFactory#init(Context)} has not been called before
     */
    public final ClientDeviceDataRepository getClientDeviceRepository() {
        if (this.clientDeviceRepository != null) {
            return clientDeviceRepository;
        }
        throw new IllegalStateException("Call RepositoryFactory#init() first");
    }

    /**
     * @return an instance of {@link EcuCommandRepository} if {@link RepositoryFactory#init(Context)} has already been called
     * @throws IllegalStateException if {@link RepositoryFactory#init(Context)} has not been called before
     */
    public final EcuCommandRepository getEcuCommandRepository() {
        if (this.ecuCommandRepository != null) {
            return ecuCommandRepository;
        }
        throw new IllegalStateException("Call RepositoryFactory#init() first");
    }

    /**
     * @return an instance of {@link EcuMessageRepository} if {@link RepositoryFactory#init(Context)} has already been called
     * @throws IllegalStateException if {@link RepositoryFactory#init(Context)} has not been called before
     */
    public final EcuMessageRepository getEcuMessageRepository() {
        if (this.ecuMessageRepository != null) {
            return ecuMessageRepository;
        }
        throw new IllegalStateException("Call RepositoryFactory#init() first");
    }

    /**
     * @return an instance of {@link RtcSyncRepository} if {@link RepositoryFactory#init(Context)} has already been called
     * @throws IllegalStateException if {@link RepositoryFactory#init(Context)} has not been called before
     */
    public final RtcSyncRepository getRtcSyncRepository() {
        if (this.rtcSyncRepository != null) {
            return rtcSyncRepository;
        }
        throw new IllegalStateException("Call RepositoryFactory#init() first");
    }

    /**
     * @return an instance of {@link VirtualKeyRepository} if {@link RepositoryFactory#init(Context)} has already been called
     * @throws IllegalStateException if {@link RepositoryFactory#init(Context)} has not been called before
     */
    public final VirtualKeyRepository getVirtualKeyRepository() {
        if (this.virtualKeyRepository != null) {
            return virtualKeyRepository;
        }
        throw new IllegalStateException("Call RepositoryFactory#init() first");
    }

    /**
     * @return an instance of this module {@link RestApi}
     */
    public final RestApi getRestApi() {
        if (restApi != null) {
            return restApi;
        }
        else {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
    }


    public static class Config {

        private final Context context;

        private int retryNumber = 0;

        /**
         * Stored in milliseconds; setCallTimeout converts its input into this unit.
         */
        private long callTimeout = 10000; // 10 seconds

        private HttpLogLevel httpLogLevel = HttpLogLevel.NONE;

        private CertificatePinner certificatePinner;

        private Throwable[] throwableClasses;

        /**
         * Constructor of the configuration.
         *
         * @param context the {@link Context} of the application, it cannot be null
         */
        public Config(Context context) {

            this.context = Preconditions.checkNotNull(context, "Application cannot be null");
            // The defaults are non-null, so init can pass them on without checks.
            this.certificatePinner = new CertificatePinner.Builder().build();
            this.throwableClasses = new Throwable[0];
        }

        /**
         * Configure the retry strategy for the HTTP client.
         *
         * @param retryNumberParam the retry number on http first failure. Max value is 4.
         * @param throwableClassesParams the exception class that enable the retry.
         * @return the object itself for continue the configuration
         */
        public Config setRetryStrategy(int retryNumberParam, Throwable... throwableClassesParams) {

            // The bounds are inclusive: 0 disables retries and 4 is the most allowed.
            if (retryNumberParam < 0 || retryNumberParam > 4) {
                throw new IllegalArgumentException("The retry value should be between 0 and 4");
            }
            this.retryNumber = retryNumberParam;
            // If no throwables are given, the previous list is kept (empty by default).
            if (throwableClassesParams.length != 0) {
                for (Throwable throwableClass : throwableClassesParams) {
                    // A null element throws before the list is replaced.
                    Preconditions.checkNotNull(throwableClass, "Invalid null throwable");
                }

                throwableClasses = throwableClassesParams;
            }
            return this;
        }

        /**
         * Configure the timeout for the HTTP client.
         *
         * @param timeout the timeout value
         * @param timeUnit the {@link TimeUnit} for the timeout
         * @return the object itself for continue the configuration
         */
        public Config setCallTimeout(int timeout, TimeUnit timeUnit) {

            Preconditions.checkNotNull(timeUnit, "TimeUnit cannot be null");

            // toSeconds truncates, so 60500 MILLISECONDS passes as 60 s and is stored as 60500 ms.
            if (timeUnit.toSeconds(timeout) < 0 || timeUnit.toSeconds(timeout) > 60) {
                throw new IllegalArgumentException("The timeout value should be between 0 and 60 seconds");
            }

            // Example: 30 SECONDS is stored as 30000.
            this.callTimeout = timeUnit.toMillis(timeout);
            return this;
        }

        /**
         * Configure the logging level for the HTTP client.
         *
         * @param loggingLevel the {@link HttpLogLevel}
         * @return The object itself for continue the configuration
         */
        public Config setHttpLoggingLevel(HttpLogLevel loggingLevel) {

            this.httpLogLevel = Preconditions.checkNotNull(loggingLevel, "Log level cannot be null");
            return this;
        }

        /**
         * Add the certificate pinning for the HTTP client.
         *
         * @param certificatePinner the {@link CertificatePinner}
         * @return The object itself for continue the configuration
         */
        public Config addCertificatePinner(CertificatePinner certificatePinner) {

            this.certificatePinner = Preconditions.checkNotNull(certificatePinner, "Certificate Pinner cannot be null");
            return this;
        }
    }
}
