/*
 * Declares the asynchronous contract of the security layer on RxJava: one-shot work returns a
 * Single and ongoing events a Flowable, while five housekeeping calls are void. TLS and DESFire
 * follow the same shape, each with a call that starts it from a communication object and a
 * VirtualKeyPrivate, a Flowable of state changes, a Flowable of UnencryptedData and a void call
 * that ends or resets it. initProvider, openSession and tlsWriteData report outcomes through the
 * nested result enums, each of which treats only SUCCESSFUL as success.
 */
package com.solraria.kaas.core.security;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.security.provider.desfire.AuthenticationState;
import com.solraria.kaas.security.provider.tls.TlsState;
import com.solraria.kaas.security.provider.vault.Vault;
import com.solraria.kaas.security.routing.desfire.DesfireCommunication;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface SecurityController {

    // ************************************** Public Methods ****************************************

    Single<TlsState> getTlsState();

    Single<String> getPublicKey(boolean forceKeyguard);

    Single<InitResult> initProvider(boolean forceKeyguard);

    Single<SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate key, boolean isAccessDevice);

    /**
     * Takes the same communication and key pair as openSession but returns nothing, so no outcome
     * reaches the caller.
     */
    void updateTlsCommunication(TlsCommunication tlsCommunication, VirtualKeyPrivate key);

    Flowable<TlsState> tlsStateChanged();

    Single<OperationResult> tlsWriteData(byte[] data);

    Flowable<UnencryptedData> tlsDataReceived();

    void closeSession();

    Single<byte[]> signData(boolean forceKeyguard, byte[] data);

    Single<Boolean> verifyData(byte[] data, byte[] encryptedData, byte[] publicKey);

    Single<Vault.VaultState> checkVaultState();

    void setKeyStoreDurationDelayForTest(int durationInSeconds);

    void reset();

    // ************************************** Desfire Public Methods ****************************************

    Single<AuthenticationState> startDesfireAuthentication(DesfireCommunication desfireCommunication, VirtualKeyPrivate key, byte[] rfidResponse);

    Flowable<AuthenticationState> desfireAuthenticationStateChanged();

    Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate key);

    void resetDesfireAuthentication();

    enum InitResult {
        SUCCESSFUL,
        REQUIRES_FINGERPRINT_PERMISSION,
        NO_SECURE_LOCK_SCREEN,
        NO_ENROLLED_FINGERPRINTS,
        ERROR_NOT_HARDWARE_BACKED;

        /**
         * equals on an enum matches identity, so every other constant, including any added later,
         * counts as a failure.
         */
        public final boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    enum SessionResult {
        SUCCESSFUL,
        INVALID_KEY,
        TLS_ALERT,
        ERROR_UNKNOWN;

        public final boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    enum OperationResult {
        SUCCESSFUL,
        TLS_SESSION_CLOSED,
        ERROR_UNKNOWN;

        public final boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Each constant carries a fixed length and integrity-check flag set once by the constructor;
     * there are no setters, so the values never change at runtime.
     */
    enum LocalKeyAlias {
        DATABASE_KEY_ALIAS(256, false),
        PREFERENCE_KEY_ALIAS(128, true);


        // ********************************* Members and getters **********************************

        private int length;
        private boolean isIntegrityCheck;

        LocalKeyAlias(int length, boolean isIntegrityCheck) {
            this.length = length;
            this.isIntegrityCheck = isIntegrityCheck;
        }

        public final int length() {
            return this.length;
        }

        public final boolean isIntegrityCheck() {
            return this.isIntegrityCheck;
        }
    }

}
