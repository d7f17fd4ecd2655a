package com.solraria.kaas.security;

import android.content.Context;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.security.internal.di.Injector;
import com.solraria.kaas.security.provider.KeyStoreSecurityController;

import java.util.concurrent.TimeUnit;

/**
 * Singleton class for Security layer components. The {@link #getSecurityController} method will
 * return an instance of {@link SecurityController} class, configured through
 * {@link Config#Config(Context)}.
 */
public enum SecurityFactory {

    /**
     * This enum singleton holds one SecurityController for the whole process.
     */
    INSTANCE;

    public static class Config {

        /**
         * The unit is seconds, because a fresh Config also uses SECONDS. The Context overload
         * passes 30 straight to the Injector.
         */
        private static final int DEFAULT_KEYGUARD_VALIDITY = 30;
        /**
         * Defaults are a 5 second handshake timeout, no handshake retries and no delay between
         * retries.
         */
        private int tlsHandshakeTimeoutValue = 5;
        private TimeUnit tlsHandshakeTimeoutUnit = TimeUnit.SECONDS;
        private int tlsHandshakeRetryNumber = 0;
        private int tlsHandshakeRetryDelayValue = 0;
        private TimeUnit tlsHandshakeRetryDelayUnit = TimeUnit.MILLISECONDS;
        private TimeUnit keyguardValidityUnit = TimeUnit.SECONDS;
        private int keyguardValidity = DEFAULT_KEYGUARD_VALIDITY;
        private final Context context;

        public Config(Context context) {
            // A null argument throws IllegalArgumentException, not NullPointerException.
            this.context = Utils.checkNotNull(context, "Context cannot be null");
        }

        /**
         * Sets the TLS handshake timeout.
         *
         * @param handshakeTimeoutValue The timeout value.
         * @param handshakeTimeoutUnit  The time unit.
         * @return {@link Config} the builder object.
         * @throws IllegalArgumentException if value is 0 or negative.
         */
        public Config setTlsHandshakeTimeout(int handshakeTimeoutValue,
                                             final TimeUnit handshakeTimeoutUnit) {
            // Zero or negative values are rejected before anything is assigned, so a failed call
            // leaves the earlier settings intact.
            if (handshakeTimeoutValue <= 0) {
                throw new IllegalArgumentException("TLS handshake timeout value invalid");
            }
            this.tlsHandshakeTimeoutValue = handshakeTimeoutValue;
            this.tlsHandshakeTimeoutUnit = Utils
                    .checkNotNull(handshakeTimeoutUnit, "Unit cannot be null");
            return this;
        }

        /**
         * Sets the validity of the keyguard.
         *
         * @param keyguardValidity      The validity, bigger than 0
         * @param keyguardValidityUnit  The time unit
         * @return {@link Config} the builder object.
         * @throws IllegalArgumentException if value is 0 or negative.
         */
        public Config setKeyguardValidity(int keyguardValidity,
                                          final TimeUnit keyguardValidityUnit) {
            if (keyguardValidity <= 0) {
                throw new IllegalArgumentException("Keyguard validity value invalid");
            }
            this.keyguardValidityUnit = Utils.checkNotNull(keyguardValidityUnit, "Unit cannot be null");
            this.keyguardValidity = keyguardValidity;
            return this;
        }

        /**
         * This specifies the handshake retry strategy.
         *
         * @param handshakeRetryNumber The total retry number, min 0.
         * @param handshakeRetryDelay  The delay interval between two retries, min 0.
         * @param handshakeRetryUnit   the delay interval unit.
         * @return {@link Config} the builder object.
         * @throws IllegalArgumentException if a value is negative.
         */
        public Config setTlsHandshakeRetryStrategy(int handshakeRetryNumber,
                                                   int handshakeRetryDelay,
                                                   final TimeUnit handshakeRetryUnit) {
            if (handshakeRetryNumber < 0) {
                throw new IllegalArgumentException("TLS handshake retry number value invalid, min 0.");
            }
            if (handshakeRetryDelay < 0) {
                throw new IllegalArgumentException("TLS handshake retry delay value invalid, min 0.");
            }
            // A null unit throws before either number is stored, so the three values change
            // together or not at all.
            this.tlsHandshakeRetryDelayUnit = Utils.checkNotNull(handshakeRetryUnit,
                    "Unit cannot be null");
            this.tlsHandshakeRetryNumber = handshakeRetryNumber;
            this.tlsHandshakeRetryDelayValue = handshakeRetryDelay;
            return this;
        }

        private int getKeyguardValidity() {
            // The cast truncates toward zero. For example, 1500 ms gives 1 and 500 ms gives 0.
            return (int) keyguardValidityUnit.toSeconds(keyguardValidity);
        }

    }

    private volatile SecurityController securityController;

    /**
     * The first call to either overload fixes the controller. Later calls return it and ignore
     * their argument, including any Config.
     */
    public SecurityController getSecurityController(final Context context) {
        if (Utils.isNull(securityController)) {
            synchronized (this) {
                if (Utils.isNull(securityController)) {
                    // The Injector is initialised only on first creation, before the controller is
                    // built. The keyguard validity reaches the Injector only, never the
                    // controller.
                    Injector.init(context, Config.DEFAULT_KEYGUARD_VALIDITY);
                    securityController =
                            createController(new SecurityFactory.Config(context));
                }
            }
        }
        return securityController;
    }

    /**
     * A Config passed after the controller exists has no effect.
     */
    public SecurityController getSecurityController(Config config) {
        if (Utils.isNull(securityController)) {
            synchronized (this) {
                if (Utils.isNull(securityController)) {
                    Injector.init(config.context, config.getKeyguardValidity());
                    securityController = createController(config);
                }
            }
        }
        return securityController;
    }

    /**
     * The KeyStore-backed controller is the only kind this factory creates.
     */
    private SecurityController createController(final Config config) {
        return createKeystoreController(config);
    }

    private SecurityController createKeystoreController(final Config config) {
        return new KeyStoreSecurityController(config.context,
                config.tlsHandshakeTimeoutValue, config.tlsHandshakeTimeoutUnit,
                config.tlsHandshakeRetryNumber, config.tlsHandshakeRetryDelayValue,
                config.tlsHandshakeRetryDelayUnit);
    }
}
