package com.solraria.kaas.core.security;

import com.solraria.kaas.core.VirtualKey;
import com.solraria.kaas.core.security.keystore.vault.CheckVaultState;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Security operations behind one interface. Results are delivered as RxJava Single or Flowable, so
 * callers subscribe rather than block.
 */
public interface SecurityController {

    // ************************************** Public Methods ****************************************

    Single<TlsState> getTlsState();

    Single<String> getPublicKey(boolean forceKeyguard);

    Single<InitResult> initProvider(boolean forceKeyguard);

    Single<SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKey key, boolean isAccessDevice);

    void updateTlsCommunication(TlsCommunication tlsCommunication, VirtualKey key);

    Flowable<TlsState> tlsStateChanged();

    Single<OperationResult> tlsWriteData(byte[] data);

    Flowable<UnencryptedData> tlsDataReceived();

    void closeSession();

    Single<byte[]> signData(boolean forceKeyguard, byte[] data);

    Single<Boolean> verifyData(byte[] data, byte[] encryptedData, byte[] publicKey);

    Single<CheckVaultState.State> checkVaultState();

    void setKeyStoreDurationDelayForTest(int durationInSeconds);

    void reset();

    // ************************************** Desfire Public Methods ****************************************

    Single<DesfireAuthenticationState> startDesfireAuthentication(DesfireCommunication desfireCommunication, VirtualKey key, byte[] rfidResponse);

    Flowable<DesfireAuthenticationState> desfireAuthenticationStateChanged();

    Flowable<UnencryptedData> desfireDataReceived(VirtualKey key);

    void resetDesfireAuthentication();

    enum InitResult {
        SUCCESSFUL,
        REQUIRES_FINGERPRINT_PERMISSION,
        NO_SECURE_LOCK_SCREEN,
        NO_ENROLLED_FINGERPRINTS,
        ERROR_NOT_HARDWARE_BACKED;

        /**
         * Only SUCCESSFUL counts as success; every other constant is a failure reason.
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
            // Only SUCCESSFUL counts as success; INVALID_KEY, TLS_ALERT and ERROR_UNKNOWN are all
            // failures.
            return this.equals(SUCCESSFUL);
        }
    }

    enum OperationResult {
        SUCCESSFUL,
        TLS_SESSION_CLOSED,
        ERROR_UNKNOWN;

        public final boolean isSuccessful() {
            // Only SUCCESSFUL counts as success, including when the session is already closed.
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Each alias carries a key length and an integrity-check flag. The database alias has 256 with
     * no check, and the preference alias has 128 with a check.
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
