/*
 * Wraps and unwraps local keys with a vault key pair that subclasses supply, choosing the pair by
 * whether user authentication is required. wrap encrypts with the vault public key here and stores
 * the result on the same key object, while unwrap hands the encrypted bytes to subclasses for
 * decryption. One Cipher is created lazily and reused by both wrap paths. reset deletes the
 * keystore entries for both protection levels.
 */
package com.solraria.kaas.security.provider.vault;

import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.SecurityException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public abstract class TeeVault implements Vault {

    /**
     * Created on the first getCipher call and then reused; each caller re-initialises it, so the
     * previous mode and key never carry over.
     */
    private Cipher cipher;

    /**
     * Returns the same object it was given, now with its encrypted bytes set, and the plain key
     * fields stay in place. Any other LocalKey subtype is rejected.
     */
    @Override
    public LocalKey wrap(LocalKey key, boolean withUserAuthentication) {
        if (key instanceof SdkSecretKey) {
            SecretKey unwrappedKey = ((SdkSecretKey) key).getSecretKey();

            SdkSecretKey wrappedKey = (SdkSecretKey) key;
            byte[] wrappedSecretKey = wrapSecretKey(unwrappedKey, withUserAuthentication);
            wrappedKey.setEncrypted(wrappedSecretKey);

            return wrappedKey;

        } else if (key instanceof SdkEccKey) {
            SdkEccKey wrappedKey = (SdkEccKey) key;
            wrappedKey.setEncrypted(wrapKeyPair(wrappedKey, withUserAuthentication));
            return wrappedKey;

        } else {
            throw new UnsupportedOperationException("Unknown implementation of LocalKey");
        }
    }

    /**
     * Reads only the encrypted bytes of the given key and returns the key object that the subclass
     * builds from them.
     */
    @Override
    public LocalKey unwrap(LocalKey key, boolean withUserAuthentication) throws CorruptedKeystoreException {
        if (key instanceof SdkSecretKey) {

            byte[] wrappedKey = key.getEncrypted();
            return unwrapSecretKey(wrappedKey, withUserAuthentication);

        } else if (key instanceof SdkEccKey) {

            byte[] wrappedKey = key.getEncrypted();
            return unwrapKeyPair(wrappedKey, withUserAuthentication);

        } else {
            throw new UnsupportedOperationException("Unknown implementation of LocalKey");
        }
    }

    /**
     * A load failure is logged and ends the reset with nothing deleted; a failure on one alias is
     * logged and the loop moves on to the next. Aliases are the enum constant names, not their
     * getValue strings.
     */
    @Override
    public void reset() {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // Passing the null LOAD_STORE_PARAMETER is the usual way to load AndroidKeyStore,
            // which has no file or password.
            keyStore.load(LOAD_STORE_PARAMETER);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            Plop.e(e, "Could not instantiate %s to reset Vault", KEYSTORE_PROVIDER);
            return;
        }

        for (VaultProtection vaultProtection : getSupportedProtection()) {
            try {
                if (keyStore.containsAlias(vaultProtection.name())) {
                    keyStore.deleteEntry(vaultProtection.name());
                }
            } catch (KeyStoreException e) {
                Plop.e("Exception while trying to reset the Keystore when deleting %s", vaultProtection.toString());
            }
        }
    }

    private List<VaultProtection> getSupportedProtection() {
        return Arrays.asList(VaultProtection.NO_AUTHENTICATION, VaultProtection.OS_AUTHENTICATION);
    }

    /**
     * true selects OS_AUTHENTICATION and false selects NO_AUTHENTICATION, which decides which
     * vault key pair encrypts the data.
     */
    private VaultProtection getVaultProtectionForSecurity(boolean withUserAuthentication) {
        return withUserAuthentication ? VaultProtection.OS_AUTHENTICATION : VaultProtection.NO_AUTHENTICATION;
    }

    protected abstract KeyPair getOrGenerateVaultKeypair(VaultProtection vaultProtection);

    protected abstract KeyPair getVaultKeyPair(VaultProtection vaultProtection);

    VaultProtection getVaultProtectionLevel(boolean withUserAuthentication) {
        return withUserAuthentication ? VaultProtection.OS_AUTHENTICATION : VaultProtection.NO_AUTHENTICATION;
    }

    /**
     * Creates the CIPHER transformation once; if the algorithm or padding is unavailable, the
     * error is logged and rethrown as SecurityException.
     */
    protected Cipher getCipher() {
        if (cipher != null) {
            return cipher;
        }
        try {
            return this.cipher = Cipher.getInstance(CIPHER);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Plop.e(e);
            throw new SecurityException("Could not instantiate cipher");
        }
    }

    /**
     * Each part is encrypted by its own doFinal with the vault public key, so each must fit one
     * PKCS#1 RSA block (key size in bytes minus 11), or IllegalBlockSizeException is rethrown as
     * SecurityException. Each ciphertext is as long as the modulus, for example 256 bytes for a
     * 2048-bit key, and mergeKeyPair joins the two in its length-prefixed layout.
     */
    private byte[] wrapKeyPair(SdkEccKey keyPair, boolean withUserAuthentication) {
        VaultProtection vaultProtection = getVaultProtectionForSecurity(withUserAuthentication);
        try {
            // Retrieve the key pair from inside the vault
            KeyPair vaultKeyPair = getVaultKeyPair(vaultProtection);

            // A missing vault key pair stops wrapping before the cipher is touched.
            if (vaultKeyPair == null) {
                throw new SecurityException("Could not use Vault Key");
            }

            Cipher cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, vaultKeyPair.getPublic());
            byte[] encryptedPrivate = cipher.doFinal(keyPair.getPrivateKey());
            // doFinal returns the cipher to its initialised state, so this second call encrypts
            // independently of the first.
            byte[] encryptedPublic = cipher.doFinal(keyPair.getPublicKey());

            return SdkEccKey.mergeKeyPair(encryptedPrivate, encryptedPublic);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            Plop.e(e, "Error while trying to wrap the KeyPair for `%s`", vaultProtection.getValue());
            throw new SecurityException(e);
        }
    }

    /**
     * Uses the cipher's wrap mode, which encrypts the key's encoded bytes in one RSA operation
     * with the vault public key.
     */
    private byte[] wrapSecretKey(SecretKey key, boolean withUserAuthentication) {
        VaultProtection vaultProtection = getVaultProtectionForSecurity(withUserAuthentication);
        try {
            // Retrieve the key pair from inside the vault
            KeyPair vaultKeyPair = getVaultKeyPair(vaultProtection);

            if (vaultKeyPair == null) {
                throw new SecurityException("Could not use Vault Key");
            }

            Cipher cipher = getCipher();
            cipher.init(Cipher.WRAP_MODE, vaultKeyPair.getPublic());
            return cipher.wrap(key);
        } catch (InvalidKeyException | IllegalBlockSizeException e) {
            throw new SecurityException(e);
        }
    }

    protected abstract SdkEccKey unwrapKeyPair(byte[] encrypted, boolean withUserAuthentication) throws CorruptedKeystoreException;

    protected abstract SdkSecretKey unwrapSecretKey(byte[] encrypted, boolean withUserAuthentication);

}
