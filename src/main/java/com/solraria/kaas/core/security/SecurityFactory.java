package com.solraria.kaas.core.security;

import android.content.Context;

import com.solraria.kaas.security.Utils;
import com.solraria.kaas.security.internal.di.Injector;
import com.solraria.kaas.security.provider.KeyStoreSecurityController;

import java.util.concurrent.TimeUnit;

/**
 * Enum factory to control creation and access of a single instance of SecurityController
 */
public enum SecurityFactory {
    /**
     * Enum singleton: the JVM creates INSTANCE exactly once, even under serialization.
     */
    INSTANCE;


    // ************************************* Members and Getters ************************************

    /**
     * The provider
     */
    private volatile SecurityController securityController;


    // ****************************************** Public Methods ************************************

    /**
     * Gets the single instance of the security controller.
     * <p>
     * If the instance was never created, it will be done with default configuration.
     *
     * @param context The application context.
     *
     * @return The security controller instance.
     */
    public final SecurityController getSecurityController(Context context) {
        // The outer check skips locking once the controller exists. The inner check stops two
        // threads that both saw null from each creating a controller.
        if ( this.securityController == null ) {
            synchronized (this) {
                // The first caller's settings win. Later calls return the existing controller
                // whatever context or Config they pass.
                if ( this.securityController == null ) {
                    // Keyguard validity is applied before the controller is built. The default of
                    // 60 is passed as a plain seconds value.
                    Injector.init(context, Config.DEFAULT_KEYGUARD_VALIDITY);
                    this.securityController = this.createController(new Config(context));
                }
            }
        }

        return this.securityController;
    }

    /**
     * Gets the single instance of the security controller.
     * <p>
     * If the instance was never created, it will be done with provided configuration.
     *
     * @param config The configuration to use to create the provider.
     *
     * @return The security controller instance.
     */
    public final SecurityController getSecurityController(Config config) {
        // A Config given after the controller exists is ignored, including its keyguard validity.
        if ( this.securityController == null ) {
            synchronized (this) {
                if ( this.securityController == null ) {
                    // The validity is passed in seconds. For example, 2 minutes becomes 120.
                    Injector.init(config.context, config.getKeyguardValidity());
                    this.securityController = this.createController(config);
                }
            }
        }

        return this.securityController;
    }


    // ************************************* Private Methods ****************************************

    /**
     * Create a security controller instance using provided configuration.
     *
     * @param config The security configuration to use when creating the instance.
     *
     * @return The new security controller instance.
     */
    private SecurityController createController(final Config config) {

        // Every controller is Keystore-backed; no other provider is chosen.
        return this.createKeystoreController(config);

    }

    /**
     * Create a security controller instance using Android Keystore provider with provided
     * configuration.
     *
     * @param config The security configuration to use when creating the instance.
     *
     * @return The new security controller instance.
     */
    private SecurityController createKeystoreController(final Config config) {

        // Keyguard validity is not among these arguments. It takes effect only through
        // Injector.init at creation time.
        return new KeyStoreSecurityController(config.context,
                                              config.tlsHandshakeTimeoutValue,
                                              config.tlsHandshakeTimeoutUnit,
                                              config.tlsHandshakeRetryNumber,
                                              config.tlsHandshakeRetryDelayValue,
                                              config.tlsHandshakeRetryDelayUnit);
    }

    // ******************************* Config static inner class ************************************

    /**
     * Class to provide configuration to android Keystore security controller.
     */
    public static class Config {

        /**
         * This must stay a seconds value. The Context path passes it unconverted, while the Config
         * path converts to seconds.
         */
        private static final int DEFAULT_KEYGUARD_VALIDITY = 60;


        // ********************************* Members and getters **********************************

        private final Context context;

        /**
         * TLS handshake timeout value
         */
        private int tlsHandshakeTimeoutValue = 5;
        /**
         * TLS handshake timeout unit
         */
        private TimeUnit tlsHandshakeTimeoutUnit = TimeUnit.SECONDS;

        /**
         * TLS handshake retry number
         */
        private int tlsHandshakeRetryNumber = 0;
        /**
         * TLS handshake retry timeout value
         */
        private int tlsHandshakeRetryDelayValue = 0;
        /**
         * TLS handshake retry timeout unit
         */
        private TimeUnit tlsHandshakeRetryDelayUnit = TimeUnit.MILLISECONDS;

        /**
         * Keyguard validity unit
         */
        private TimeUnit keyguardValidityUnit = TimeUnit.SECONDS;
        /**
         * Keyguard validity value
         */
        private int keyguardValidity = DEFAULT_KEYGUARD_VALIDITY;

        /**
         * The duration a key should be in RAM.
         */
        private int keyPairInRamDurationValue = 0;
        /**
         * keyPairInRamDurationValue stays 0 unless setKeyPairInRamDuration is called. That setter
         * rejects 0, so 0 only ever means the default.
         */
        private TimeUnit keyPairInRamDurationUnit = TimeUnit.SECONDS;


        // ****************************************** Constructors **************************************

        /**
         * Initializes a new instance of the builder with the given context.
         *
         * @param context The application context
         */
        public Config(Context context) {
            // A null context fails here at construction, not later inside the controller.
            this.context = Utils.checkNotNull(context, "Context cannot be null");
        }


        // ****************************************** Public Methods ************************************

        /**
         * Sets a custom TLS handshake timeout value. The default timeout is 5 seconds.
         *
         * @param timeout The timeout value
         * @param unit    The timeout unit
         *
         * @return This instance of the builder.
         */
        public Config setTlsHandshakeTimeout(int timeout, TimeUnit unit) {
            // Zero and negative timeouts are rejected before anything is stored.
            if ( timeout <= 0 ) {
                throw new IllegalArgumentException("TLS handshake timeout value invalid");
            }
            this.tlsHandshakeTimeoutValue = timeout;
            this.tlsHandshakeTimeoutUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            // Returns this so setters can be chained.
            return this;
        }

        /**
         * Sets a custom Keyguard validity duration. The default validity is 60 seconds.
         *
         * @param duration The validity value
         * @param unit     The validity unit
         *
         * @return This instance of the builder.
         */
        public Config setKeyguardValidity(int duration, TimeUnit unit) {
            // Zero and negative durations are rejected.
            if ( duration <= 0 ) {
                throw new IllegalArgumentException("Keyguard validity value invalid");
            }
            // The unit is checked before the duration is stored, so a null unit leaves the
            // previous validity intact.
            this.keyguardValidityUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            this.keyguardValidity = duration;
            return this;
        }

        /**
         * Sets a custom retry strategy in case of failed TLS handshake. The default strategy does
         * not retry the handshake if it failed.
         *
         * @param retryNumber     The number of time the handshake must be retried
         * @param delayValue      The delay between each retry
         * @param delayTimeUnit   The delay time unit
         *
         * @return This instance of the builder.
         */
        public Config setTlsHandshakeRetryStrategy(int retryNumber, int delayValue, TimeUnit delayTimeUnit) {
            // Zero is allowed here and is the default, meaning no retry. Only negative counts are
            // rejected.
            if ( retryNumber < 0 ) {
                throw new IllegalArgumentException("TLS handshake retry number value invalid, min 0.");
            }
            // A zero delay is accepted; only negative delays are rejected.
            if ( delayValue < 0 ) {
                throw new IllegalArgumentException("TLS handshake retry delay value invalid, min 0.");
            }
            // The unit is checked before either value is stored, so a null unit leaves the whole
            // strategy unchanged.
            this.tlsHandshakeRetryDelayUnit = Utils.checkNotNull(delayTimeUnit, "Unit cannot be null");
            this.tlsHandshakeRetryNumber = retryNumber;
            this.tlsHandshakeRetryDelayValue = delayValue;
            return this;
        }

        /**
         * Gets the Keyguard validity duration in seconds. This function is not visible.
         *
         * @return Validity duration in seconds.
         */
        private int getKeyguardValidity() {
            // toSeconds truncates toward zero. For example, 1500 ms gives 1 and 999 ms gives 0.
            return (int) this.keyguardValidityUnit.toSeconds(this.keyguardValidity);
        }

        /**
         * If the implementation of the {@link SecurityController} uses some memory keys, sets the
         * custom duration for which such keys should be in RAM.
         *
         * @param keyDuration Duration of time a key should be in RAM.
         * @param unit        The validity unit.
         */
        public Config setKeyPairInRamDuration(int keyDuration, TimeUnit unit) {
            // Unlike the retry settings, zero is rejected here, so a set duration is always at
            // least 1 unit.
            if ( keyDuration <= 0 ) {
                throw new IllegalArgumentException("Material key in RAM value invalid");
            }

            this.keyPairInRamDurationValue = keyDuration;
            this.keyPairInRamDurationUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            return this;
        }
    }
}
