package com.solraria.kaas.security;

import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.security.internal.VirtualKeySecurity;
import com.solraria.kaas.security.provider.desfire.AuthenticationState;
import com.solraria.kaas.security.provider.tls.TlsState;
import com.solraria.kaas.security.provider.vault.Vault;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.security.routing.desfire.DesfireCommunication;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * This interface represents the security module. It has all the functionality needed for
 * security for the SDK.
 */
public interface SecurityController {
    /**
     * Defines the result for different types of operation being perform.
     */
    enum OperationResult {
        /**
         * TLS_SESSION_CLOSED and ERROR_UNKNOWN both fail isSuccessful. Callers that must tell a
         * closed session from other errors have to compare the value itself.
         */
        SUCCESSFUL, TLS_SESSION_CLOSED, ERROR_UNKNOWN;

        /**
         * Only SUCCESSFUL returns true.
         */
        public boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Defines the result for different types of session creation.
     */
    enum SessionResult {
        /**
         * Any value other than SUCCESSFUL means the session was not set up.
         */
        SUCCESSFUL, ERROR_UNKNOWN;

        public boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Defines result of provider initialization after the process is finished. Besides success it
     * may report a condition or permission that is still missing on the user side.
     */
    enum InitResult {
        /**
         * Only SUCCESSFUL passes isSuccessful. The other four all read as failure, so callers that
         * need the reason must switch on the value.
         */
        SUCCESSFUL,
        /**
         * This value reports a missing permission rather than a fault.
         */
        REQUIRES_FINGERPRINT_PERMISSION,
        NO_SECURE_LOCK_SCREEN,
        NO_ENROLLED_FINGERPRINTS,
        ERROR_NOT_HARDWARE_BACKED;

        public boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Defines the result for an authentication process.
     */
    enum AuthenticationResult {
        /**
         * Any value other than SUCCESSFUL reads as a failed authentication.
         */
        SUCCESSFUL, ERROR_UNKNOWN;

        public boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Specify which kind of keys we want to generate.
     */
    enum LocalKeyAlias {
        /**
         * Each constant fixes its length and integrity flag here: DATABASE_KEY_ALIAS is 256
         * without the flag, and PREFERENCE_KEY_ALIAS is 128 with it.
         */
        DATABASE_KEY_ALIAS(256, false),
        PREFERENCE_KEY_ALIAS(128, true);

        /**
         * The fields are not final, but only the constructor assigns them, so each constant's
         * values never change after creation.
         */
        private int length;
        private boolean isIntegrityCheck;

        LocalKeyAlias(int length, boolean isIntegrityCheck) {
            this.length = length;
            this.isIntegrityCheck = isIntegrityCheck;
        }

        /**
         * Returns the number given in the constant declaration, unchanged.
         */
        public int length() {
            return length;
        }

        /**
         * This is true only for PREFERENCE_KEY_ALIAS.
         */
        public boolean isIntegrityCheck() {
            return isIntegrityCheck;
        }
    }

    /**
     * Initialize security provider.
     *
     * @param withFingerprint Indication if user is obligated to set fingerprint for his device.
     * @return {@link Single<InitResult>}
     */
    Single<InitResult> initProvider(final boolean withFingerprint);

    /**
     * Reset security provider.
     */
    void reset();

    /**
     * Check vault state.
     *
     * @return {@link Single<Vault.VaultState>} with the state of the security provider.
     */
    Single<Vault.VaultState> checkVaultState();

    /**
     * Get public key.
     *
     * @param provisioningKey Indicates if the request is for a provisioning key or for a normal
     *                        key
     * @return {@link Single<String>} with the public key.
     */
    Single<String> getPublicKey(final boolean provisioningKey);

    /**
     * Get the master public key.
     *
     * @return {@link Single<String>} with the public key.
     */
    Single<String> getMasterPublicKey();

    /**
     * Configures the communication layer and assigns all necessary components to the internal
     * protocol for proper operation.
     *
     * @param communication By the {@link TlsCommunication} object security layer get the necessary
     *                      input changes from the outside world and pass them to the
     *                      {@link VirtualKeySecurity}
     * @param virtualKey    The virtual key which holds all the necessary data for the security
     *                      layer to initialize it's inner components.
     * @return {@link Single<SessionResult>} the result of initialising components for
     * the passed information or error.
     */
    Single<SessionResult> openSession(final TlsCommunication communication,
                                      final VirtualKeySecurity virtualKey);

    /**
     * Reconfigures the communication layer and update all necessary components to the
     * internal protocol for proper operation.
     *
     * @param communication By the {@link TlsCommunication} object security layer get the necessary
     *                      input changes from the outside world and pass them to the
     *                      {@link VirtualKeySecurity}
     * @param virtualKey    The virtual key which holds all the necessary data for the security
     *                      layer to initialize it's inner components.
     */
    void updateTlsCommunication(final TlsCommunication communication,
                                final VirtualKeySecurity virtualKey);

    /**
     * Close session.
     */
    void closeSession();

    /**
     * Write data.
     *
     * @param data The data which needs to be send.
     * @return {@link Single<OperationResult>} the result of writing the data to underline
     * transport layer or 'ERROR' result for failed.
     */
    Single<OperationResult> tlsWriteData(final byte[] data);

    /**
     * Observe for TLS data.
     *
     * @return {@link Flowable<UnencryptedData>} with the read data.
     */
    Flowable<UnencryptedData> tlsDataReceived();

    /**
     * Observe for TLS state change.
     *
     * @return {@link Flowable<TlsState>} with the state of secure layer.
     */
    Flowable<TlsState> tlsStateChanged();

    /**
     * Get TLS state.
     *
     * @return {@link Single<TlsState>} with the state.
     */
    Single<TlsState> getTlsState();

    /**
     * Start Desfire authentication process.
     *
     * @param desfireCommunication {@link DesfireCommunication} a wrapper class for the missing
     *                                                         or intermediates keys required by the desfire cmds.
     * @param virtualKeySecurity   {@link VirtualKeySecurity} a object that contain the necessary
     *                                                       keys for doing the start authentication process.
     * @param additionalBundleData additional data for the authentication.
     * @return {@link Single<AuthenticationState>} if the process of authentication is
     * completed successfully or has failed in data transmission/encryption.
     */
    Single<AuthenticationState> startDesfireAuthentication(final DesfireCommunication desfireCommunication,
                                                           final VirtualKeySecurity virtualKeySecurity,
                                                           final byte[] additionalBundleData);

    /**
     * Reset the state of the authentication process.
     */
    void resetDesfireAuthentication();

    /**
     * Observe for Desfire data.
     *
     * @return {@link Flowable<UnencryptedData>} with the read data.
     */
    Flowable<UnencryptedData> desfireDataReceived(final VirtualKeySecurity virtualKey);

    /**
     * Observe for authentication events.
     *
     * @return {@link Flowable<AuthenticationState>} with the state.
     */
    Flowable<AuthenticationState> desfireAuthenticationStateChanged();

    /**
     * Signs a specific data block with hardware-backed key.
     *
     * @param keyguardValidation whether the signing key is guarded by user validation
     * @param data                the data that will be signed.
     * @return {@link Single<byte[]>} signature array of bytes or error
     */
    Single<byte[]> signData(boolean keyguardValidation, final byte[] data);

    /**
     * Verifying signed message.
     *
     * @param hashedData    the hashed data generated from original data block that was
     *                      signed.
     * @param signature     generated after the data has been signed with key.
     * @param encodedPublic current public key that will be used for verification.
     * @return {@link Single<Boolean>} result of verification successful or not.
     */
    Single<Boolean> verifyData(byte[] hashedData, byte[] signature, byte[] encodedPublic);
}
