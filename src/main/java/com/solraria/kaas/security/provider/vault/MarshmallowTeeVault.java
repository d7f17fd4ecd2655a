/*
 * Keeps RSA vault key pairs in the Android key store and uses them to unwrap an AES secret key or
 * to decrypt a wrapped ECC key pair, turning the platform's not-authenticated error into the SDK's
 * own UserNotAuthenticatedException. getVaultKeyPair only reads, returning null when the
 * certificate is missing or the entry is unrecoverable; getOrGenerateVaultKeypair checks the
 * alias, generates when absent, and regenerates once if the read still yields null.
 * initializeVault records whether user authentication is requested before checkVaultState and the
 * unwrap paths use the pairs. Cipher setup and use run while holding the lock on the object
 * returned by getCipher.
 */
package com.solraria.kaas.security.provider.vault;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.SecurityException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.inject.Singleton;

@Singleton
public class MarshmallowTeeVault extends TeeVault {

    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";

    /**
     * Set by initializeVault and false until then; checkVaultState uses it to pick which private
     * key to test.
     */
    private boolean requestUserAuthentication;

    /**
     * Seconds after a user authentication during which the OS-authentication key stays usable;
     * applied only when that pair is generated.
     */
    private final int keyguardValidity;

    public MarshmallowTeeVault(int keyguardValidity) {
        this.keyguardValidity = keyguardValidity;
    }

    @Override
    public void initializeVault(boolean userAuthenticationRequired) {
        this.requestUserAuthentication = userAuthenticationRequired;

        if (userAuthenticationRequired) {
            getOrGenerateVaultKeypair(VaultProtection.OS_AUTHENTICATION);
        }
        // Ensure Vault keypair to be generated when requested the first time
        getOrGenerateVaultKeypair(VaultProtection.NO_AUTHENTICATION);
    }

    @Override
    public Vault.VaultState checkVaultState() {
        try {
            // Both pairs are read here, but neither read generates a missing key; a missing alias
            // gives null, and CORRUPTED follows only when both are null.
            KeyPair keyPairUser = getVaultKeyPair(VaultProtection.OS_AUTHENTICATION);
            KeyPair keyPairApp = getVaultKeyPair(VaultProtection.NO_AUTHENTICATION);
            if (null == keyPairApp && null == keyPairUser) {
                return Vault.VaultState.CORRUPTED;
            }

            // Initialising a decrypt cipher is the usability test; no data is decrypted.
            synchronized (getCipher()) {
                if (!requestUserAuthentication && null != keyPairApp) {
                    getCipher().init(Cipher.DECRYPT_MODE, keyPairApp.getPrivate());
                }
                if (requestUserAuthentication && null != keyPairUser) {
                    getCipher().init(Cipher.DECRYPT_MODE, keyPairUser.getPrivate());
                }
                return Vault.VaultState.VALID;
            }
        } catch (UserNotAuthenticatedException e) {
            // The key is sound and only waits for the user to unlock the device again.
            return Vault.VaultState.VALID;
        } catch (InvalidKeyException e) {
            // The platform's UserNotAuthenticatedException is a subclass of InvalidKeyException,
            // so it has to be caught first; any other rejected key, such as one permanently
            // invalidated, ends here as CORRUPTED.
            Plop.e(e, "Error encrypted keys are not longer valid, vault state %s", Vault.VaultState.CORRUPTED);
            return Vault.VaultState.CORRUPTED;
        }
    }

    @Override
    protected SdkSecretKey unwrapSecretKey(byte[] wrappedKey, boolean userAuthentication) {
        final VaultProtection vaultProtection = getVaultProtectionLevel(userAuthentication);
        try {
            KeyPair keyPair = getVaultKeyPair(vaultProtection);

            if (keyPair == null) {
                throw new SecurityException("Could not use Vault Key");

            }
            synchronized (getCipher()) {
                // Init and unwrap stay under one lock, so callers that lock the same cipher cannot
                // re-initialise it between the steps.
                getCipher().init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
                Key unwrapped = getCipher().unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
                return new SdkSecretKey((SecretKey) unwrapped);
            }
        } catch (UserNotAuthenticatedException e) {
            // The platform exception becomes the SDK's UserNotAuthenticatedException with the same
            // message, keeping it apart from the SecurityException used for other key failures.
            throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException(e.getMessage());
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    protected SdkEccKey unwrapKeyPair(byte[] wrappedKeyPair, boolean userAuthentication) throws CorruptedKeystoreException {
        final VaultProtection vaultProtection = getVaultProtectionLevel(userAuthentication);
        try {
            KeyPair keyPair = getVaultKeyPair(vaultProtection);

            if (keyPair == null) {
                throw new SecurityException("Could not use Vault Key");

            }
            synchronized (getCipher()) {
                // The cipher is initialised once; doFinal returns it to that state, so both halves
                // are decrypted with the same key and mode, private part first.
                getCipher().init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                byte[] privateWrapped = SdkEccKey.extractPrivateKey(wrappedKeyPair);
                byte[] publicWrapped = SdkEccKey.extractPublicKey(wrappedKeyPair);
                byte[] privateUnwrapped = getCipher().doFinal(privateWrapped);
                byte[] publicUnwrapped = getCipher().doFinal(publicWrapped);
                return new SdkEccKey(privateUnwrapped, publicUnwrapped);
            }
        } catch (UserNotAuthenticatedException e) {
            throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException(e.getMessage());
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            // A failing doFinal can carry the not-authenticated error as its cause; only that case
            // is reported as UserNotAuthenticatedException, and any other padding or block-size
            // failure as a corrupted key store.
            if (!(e.getCause() instanceof  UserNotAuthenticatedException))
                throw new CorruptedKeystoreException("Impossible to extract Vault key", e);
            throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException(e.getMessage());
        } catch (GeneralSecurityException e) {
            // Remaining security errors, such as other InvalidKeyException cases, become
            // SecurityException.
            Plop.e(e, "Error when trying to unwrap KeyPair `%s`", vaultProtection.getValue());
            throw new SecurityException(e);
        }
    }

    @Override
    protected KeyPair getOrGenerateVaultKeypair(VaultProtection vaultProtection) {
        // isKeyPairInKeystore also answers false when the key store cannot be loaded, so such a
        // failure leads to a generation attempt.
        if (!isKeyPairInKeystore(vaultProtection)) {
            generateVaultKeyPair(vaultProtection, keyguardValidity);
        }

        // Trace: with the alias present but its certificate gone, the read returns null, the pair
        // is regenerated once under the same alias, and a second null read ends in
        // CorruptedKeystoreException.
        KeyPair vaultKeyPair = getVaultKeyPair(vaultProtection);
        if (null == vaultKeyPair) {
            Plop.w("Force re-generation of KeyPair `%s`", vaultProtection.getValue());
            generateVaultKeyPair(vaultProtection, keyguardValidity);
            vaultKeyPair = getVaultKeyPair(vaultProtection);
        }

        if (null == vaultKeyPair) {
            throw new CorruptedKeystoreException("Impossible to recover KeyPair");
        }
        return vaultKeyPair;
    }

    @Override
    protected KeyPair getVaultKeyPair(VaultProtection vaultProtection){
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(LOAD_STORE_PARAMETER);
            // A missing alias gives null here and again for the certificate below, so the method
            // returns null rather than throwing.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(vaultProtection.getValue(), null);

            Certificate certificate = keyStore.getCertificate(vaultProtection.getValue());
            if (null == certificate) {
                Plop.e("Cannot extract certificate from Keystore");
                return null;
            }

            PublicKey publicKey = certificate.getPublicKey();
            return new KeyPair(publicKey, privateKey);
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            Plop.e(e, "Cannot get the Vault KeyPair `%s`", vaultProtection.getValue());
            // Load and store failures are wrapped in SecurityException, while an unrecoverable
            // entry returns null so that getOrGenerateVaultKeypair can regenerate the pair.
            throw new SecurityException(e);
        } catch (UnrecoverableEntryException e) {
            Plop.w("Keypair %s is unrecoverable", vaultProtection);
            return null;
        }
    }

    private boolean isKeyPairInKeystore(VaultProtection vaultProtection) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(LOAD_STORE_PARAMETER);
            // Only checks the alias; a present alias whose key cannot be read is handled later by
            // getOrGenerateVaultKeypair.
            return keyStore.containsAlias(vaultProtection.getValue());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Plop.e(e, "Cannot check if KeyPair `%s` is already present in the Keystore", vaultProtection.getValue());
            return false;
        }
    }

    /**
     * Generates an RSA pair under the protection's alias, usable for encryption, decryption,
     * signing and verification, with PKCS#1 encryption padding and VAULT_KEY_SIZE bits.
     */
    private void generateVaultKeyPair(VaultProtection vaultProtection, int keyguardValidity) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(LOAD_STORE_PARAMETER);

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER);
            KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(vaultProtection.getValue(),
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                            | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setKeySize(VAULT_KEY_SIZE)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);

            // Only the OS-authentication pair needs a recent user authentication, valid for
            // keyguardValidity seconds; the no-authentication pair has no such limit.
            if (VaultProtection.equals(VaultProtection.OS_AUTHENTICATION, vaultProtection)) {
                spec.setUserAuthenticationRequired(true);
                spec.setUserAuthenticationValidityDurationSeconds(keyguardValidity);
            }
            // The biometric-enrollment setting exists only on N and later, so it is skipped on
            // earlier releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spec.setInvalidatedByBiometricEnrollment(false); // Keep the key valid when new biometrics are enrolled
            }

            keyPairGenerator.initialize(spec.build());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            // The key factory reads the key's properties back from the provider; whether it sits
            // in secure hardware only chooses which message is passed to Plop, and generation
            // succeeds either way.
            KeyFactory factory = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore");
            KeyInfo keyInfo = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);
            if (keyInfo.isInsideSecureHardware()) {
                Plop.i("Vault key `%s` created and located in a Secure Hardware", vaultProtection.getValue());
            } else {
                Plop.w("Vault key `%s` created but is not located in a Secure Hardware", vaultProtection.getValue());
            }
        } catch (InvalidAlgorithmParameterException e) {
            Plop.w("Phone is not protected but requires offline security");
            throw new NoSecureLockScreenException(e.getMessage());
        } catch (IOException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException | InvalidKeySpecException e) {
            Plop.e(e, "Error when trying to generate Vault KeyPair `%s`", vaultProtection.getValue());
            throw new SecurityException(e);
        }
    }
}
