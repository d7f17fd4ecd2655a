/*
 * Keeps RSA vault key pairs in the Android key store and uses their private keys to unwrap an AES
 * secret key or to decrypt the two halves of a wrapped ECC key pair. initializeVault records
 * whether user authentication is requested, then creates the OS-authentication pair when requested
 * and the no-authentication pair in every case; checkVaultState later reads that flag to pick
 * which private key to test. Every read goes through getOrGenerateVaultKeypair, which creates a
 * missing alias before returning the pair. Cipher setup and use run while holding the lock on the
 * object returned by getCipher.
 */
package com.solraria.kaas.security.provider.vault;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.SecurityException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.inject.Singleton;
import javax.security.auth.x500.X500Principal;

@Singleton
public class LollipopTeeVault extends TeeVault {

    /**
     * Provider name used both to open the key store and to request RSA pair generation inside it.
     */
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";

    /**
     * Set by initializeVault and false until then; checkVaultState uses it to choose between the
     * two key pairs.
     */
    private boolean requestUserAuthentication;

    private final Context context;

    public LollipopTeeVault(Context context) {
        this.context = context;
    }

    @Override
    public void initializeVault(boolean userAuthenticationRequired) {
        // Stored before generation, so the flag is already set even if generating the
        // OS-authentication pair throws.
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
            // Here getVaultKeyPair generates a missing alias, so the OS-authentication pair is read,
            // and so created, only when it was requested.
            KeyPair keyPairUser = requestUserAuthentication ? getVaultKeyPair(VaultProtection.OS_AUTHENTICATION) : null;
            KeyPair keyPairApp = getVaultKeyPair(VaultProtection.NO_AUTHENTICATION);
            if (null == keyPairApp && null == keyPairUser) {
                return Vault.VaultState.CORRUPTED;
            }

            // Initialising a decrypt cipher with the private key is the validity test: a rejected
            // key throws InvalidKeyException, which maps to CORRUPTED; no data is decrypted.
            synchronized (getCipher()) {
                if (!requestUserAuthentication && null != keyPairApp) {
                    getCipher().init(Cipher.DECRYPT_MODE, keyPairApp.getPrivate());
                }
                if (requestUserAuthentication && null != keyPairUser) {
                    getCipher().init(Cipher.DECRYPT_MODE, keyPairUser.getPrivate());
                }
                return Vault.VaultState.VALID;
            }
        } catch (InvalidKeyException e) {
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
                // Init and unwrap run under the same lock, so callers that also lock this cipher
                // cannot re-initialise it between the two steps.
                getCipher().init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
                // Unwraps the bytes as an AES secret key; the cast to SecretKey matches the
                // SECRET_KEY type requested.
                final Key key = getCipher().unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
                return new SdkSecretKey((SecretKey) key);
            }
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
                // The cipher is initialised once for both halves; doFinal returns it to that
                // initialised state, so the second call reuses the same key and mode.
                getCipher().init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                // The private and public parts are split out of the combined input and decrypted
                // separately, private part first.
                byte[] privateWrapped = SdkEccKey.extractPrivateKey(wrappedKeyPair);
                byte[] publicWrapped = SdkEccKey.extractPublicKey(wrappedKeyPair);
                byte[] privateUnwrapped = getCipher().doFinal(privateWrapped);
                byte[] publicUnwrapped = getCipher().doFinal(publicWrapped);
                return new SdkEccKey(privateUnwrapped, publicUnwrapped);
            }
        } catch (BadPaddingException e) {
            // Bad padding is treated as stored data that does not decrypt under this vault key and
            // is reported as a corrupted key store instead of a general security error.
            throw new CorruptedKeystoreException("Impossible to extract Vault key");
        } catch (InvalidKeyException | IllegalBlockSizeException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    protected KeyPair getVaultKeyPair(VaultProtection vaultProtection) {
        // Delegates to getOrGenerateVaultKeypair, so a missing alias is created before any pair is
        // returned.
        return getOrGenerateVaultKeypair(vaultProtection);
    }

    @Override
    protected KeyPair getOrGenerateVaultKeypair(VaultProtection vaultProtection) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(LOAD_STORE_PARAMETER);

            // Generate the RSA key pairs
            if (!keyStore.containsAlias(vaultProtection.getValue())) {
                // Generate a key pair for encryption
                generateVaultKeyPair(vaultProtection);
            }

            // The public key is taken from the entry's certificate, since a private key entry
            // holds the private key together with its certificate chain.
            KeyStore.PrivateKeyEntry privateKey = (KeyStore.PrivateKeyEntry) keyStore.getEntry(vaultProtection.getValue(), null);
            return new KeyPair(privateKey.getCertificate().getPublicKey(), privateKey.getPrivateKey());

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableEntryException e) {
            Plop.e(e, "Failed to get entry `%s`", vaultProtection.getValue());
            // Every key store failure, an unrecoverable entry included, is wrapped in
            // SecurityException, so this method returns a pair or throws and never returns null.
            throw new SecurityException(e);
        }
    }

    /**
     * Creates a self-signed RSA pair under the protection's alias; the subject is CN= plus that
     * alias, the serial number is 1, and the certificate is valid from now for 100 years.
     */
    private void generateVaultKeyPair(VaultProtection vaultProtection){
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(LOAD_STORE_PARAMETER);

            // Generate a key pair for encryption
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            end.add(Calendar.YEAR, 100);
            final KeyPairGeneratorSpec.Builder spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(vaultProtection.getValue())
                    .setSubject(new X500Principal("CN=" + vaultProtection.getValue()))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setKeySize(VAULT_KEY_SIZE)
                    .setEndDate(end.getTime());

            // Only the OS-authentication pair asks the key store to encrypt it at rest; the
            // no-authentication pair has no such requirement.
            if (VaultProtection.equals(VaultProtection.OS_AUTHENTICATION, vaultProtection)) {
                spec.setEncryptionRequired();
            }

            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER);
            kpGenerator.initialize(spec.build());
            // The provider stores the pair under its alias; the returned object is not kept,
            // because callers read the pair back from the key store.
            kpGenerator.generateKeyPair();
        } catch (IllegalStateException e) {
            Plop.w("Phone is not protected but requires offline security");
            throw new NoSecureLockScreenException(e.getMessage());
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException | KeyStoreException e) {
            Plop.e(e, "Error while generating Vault key `%s`", vaultProtection.getValue());
            throw new SecurityException(e);
        }
    }
}
