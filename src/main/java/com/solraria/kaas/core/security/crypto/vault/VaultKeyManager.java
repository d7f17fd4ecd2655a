/*
 * Keeps two RSA key pairs in the Android key store, one for each VaultProtection value, and uses
 * them to recover vault keys for the TeeVault base class. Every lookup goes through
 * getOrGenerateVaultKeypair, which creates a missing pair on demand, so initializing, checking
 * state or unwrapping can each generate keys. Unwrapping and state checks share the cipher
 * returned by getCipher(), holding its lock while it is set up with a private key and then used.
 * Some cipher calls go through reflection, with class and method names built at run time by decode
 * from the MARKER table, and their exceptions are unwrapped and rethrown unchanged.
 */
package com.solraria.kaas.core.security.crypto.vault;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.security.provider.vault.SdkEccKey;
import com.solraria.kaas.security.provider.vault.SdkSecretKey;
import com.solraria.kaas.security.provider.vault.TeeVault;
import com.solraria.kaas.security.provider.vault.Vault;
import com.solraria.kaas.security.provider.vault.VaultProtection;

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
import java.security.PrivateKey;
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

/**
 * This key manager manages two different RSA key pairs in the Android key store that protect the vault key,
 * taking into account the lock screen state. The OS authentication key pair requires the lock screen to be
 * enabled; the other one does not.
 */
@Singleton
public final class VaultKeyManager extends TeeVault {

    /**
     * Byte table that decode reads to build the class and method names used by the two reflective
     * helpers.
     */
    private static byte[] MARKER = {9, 115, -83, -80, -15, -5, -21, -1, -31, 11, -33, 64, -63, -25, -17, -1,
            -14, -5, 55, -31, -48, -17, -2, -7, -23, -3, -19, -5, 7, -25, -21, 31, -45, -15, 3, -21};

    public static final int CODE;

    /**
     * Set by initializeVault and read only by checkVaultState; both unwrap methods take their own
     * flag as a parameter instead.
     */
    private boolean osAuthenticationEnabled;

    private final Context context;

    static {
        CODE = 148;
    }

    public VaultKeyManager(Context context) {
        this.context = context;
    }

    @Override
    public final void initializeVault(boolean osAuthenticationEnabled) {
        this.osAuthenticationEnabled = osAuthenticationEnabled;
        // The OS authentication pair is requested first, so when its generation throws (for
        // example without a secure lock screen), the no-authentication pair is not created in this
        // call.
        if (osAuthenticationEnabled) {
            getOrGenerateVaultKeypair(VaultProtection.OS_AUTHENTICATION);
        }
        getOrGenerateVaultKeypair(VaultProtection.NO_AUTHENTICATION);
    }

    @Override
    public final Vault.VaultState checkVaultState() {

        // Only an InvalidKeyException from setting the cipher up with a key becomes CORRUPTED; any
        // other exception, including those thrown while generating a missing pair, reaches the
        // caller.
        try {
            // The OS authentication key pair is read, and so created, only when it is enabled.
            KeyPair osKeyPair = osAuthenticationEnabled ? getVaultKeyPair(VaultProtection.OS_AUTHENTICATION) : null;
            KeyPair keyPair = getVaultKeyPair(VaultProtection.NO_AUTHENTICATION);

            if (keyPair == null && osKeyPair == null) {
                return Vault.VaultState.CORRUPTED;
            }

            // Holding the cipher's lock keeps another thread from setting the same cipher up with
            // a different key midway, as long as getCipher() returns the same object each time.
            synchronized (getCipher()) {
                // Only the pair matching the current mode is tested; the other pair may exist but
                // is not checked.
                if (!osAuthenticationEnabled && keyPair != null) {
                    invokeWithKey(getCipher(), keyPair.getPrivate());
                }
                if (osAuthenticationEnabled && osKeyPair != null) {
                    invokeWithKey(getCipher(), osKeyPair.getPrivate());
                }
            }
            return Vault.VaultState.VALID;
        } catch (InvalidKeyException e) {
            Plop.e(e, "Error encrypted keys are not longer valid, vault state %s", Vault.VaultState.CORRUPTED);
            return Vault.VaultState.CORRUPTED;
        }
    }

    @Override
    protected final SdkEccKey unwrapKeyPair(byte[] payload, boolean osAuthenticationEnabled) throws CorruptedKeystoreException {
        // The key pair is chosen from the parameter, not from the field set by initializeVault.
        VaultProtection keyId;
        if (osAuthenticationEnabled) {
            keyId = VaultProtection.OS_AUTHENTICATION;
        } else {
            keyId = VaultProtection.NO_AUTHENTICATION;
        }

        try {
            KeyPair keyPair = getVaultKeyPair(keyId);

            if (keyPair == null) {
                throw new SecurityException("Could not use Vault Key");
            }

            // The lock covers the key setup and both byte transforms, which depend on that setup
            // still being in place.
            synchronized (getCipher()) {
                invokeWithKey(getCipher(), keyPair.getPrivate());
                // The private and public parts are pulled out of the payload separately and each
                // goes through its own transform call.
                byte[] encryptedPrivateKey = SdkEccKey.extractPrivateKey(payload);
                byte[] encryptedPublicKey = SdkEccKey.extractPublicKey(payload);

                byte[] privateKey = invokeWithBytes(getCipher(), encryptedPrivateKey);
                byte[] publicKey = invokeWithBytes(getCipher(), encryptedPublicKey);
                return new SdkEccKey(privateKey, publicKey);

            }
        } catch (BadPaddingException e) {
            // A padding failure means the payload does not match this key pair, so it is reported
            // as a corrupted keystore rather than a general security error.
            throw new CorruptedKeystoreException("Impossible to extract Vault key");
        } catch (InvalidKeyException | IllegalBlockSizeException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    protected final KeyPair getVaultKeyPair(VaultProtection keyId) {
        // Delegates to the generating lookup, so merely reading a pair creates it when its alias
        // is missing.
        return getOrGenerateVaultKeypair(keyId);
    }

    @Override
    protected final KeyPair getOrGenerateVaultKeypair(VaultProtection keyId) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(LOAD_STORE_PARAMETER);
            // The VaultProtection value serves as the alias here and as the certificate subject's
            // common name below.
            if (!keyStore.containsAlias(keyId.getValue())) {
                try {
                    KeyStore keyStore2 = KeyStore.getInstance("AndroidKeyStore");
                    keyStore2.load(LOAD_STORE_PARAMETER);

                    Calendar start = new GregorianCalendar();
                    Calendar end = new GregorianCalendar();
                    // The self-signed certificate is valid from now until 100 calendar years
                    // later; the key is RSA with 2048 bits and serial number 1.
                    end.add(Calendar.YEAR, 100);

                    KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(keyId.getValue())
                            .setSubject(new X500Principal("CN=" + keyId.getValue()))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setKeySize(2048)
                            .setEndDate(end.getTime());

                    if (VaultProtection.equals(VaultProtection.OS_AUTHENTICATION, keyId)) {
                        builder.setEncryptionRequired();
                    }

                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    generator.initialize(builder.build());
                    generator.generateKeyPair();
                } catch (IllegalStateException e) {
                    Plop.w("Phone is not protected but requires offline security");
                    throw new NoSecureLockScreenException(e.getMessage());
                } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException | KeyStoreException e) {
                    Plop.e(e, "Error while generating Vault key `%s`", keyId.getValue());
                    throw new SecurityException(e);
                }
            }
            // Android key store entries need no protection parameter, so null is passed; the
            // public key is taken from the entry's certificate.
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyId.getValue(), null);
            return new KeyPair(keyEntry.getCertificate().getPublicKey(), keyEntry.getPrivateKey());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableEntryException e) {
            Plop.e(e, "Failed to get entry `%s`", keyId.getValue());
            throw new SecurityException(e);
        }
    }

    /**
     * Unwraps an AES key wrapped with the public key of the selected vault key pair.
     */
    @Override
    protected final SdkSecretKey unwrapSecretKey(byte[] wrappedKey, boolean osAuthenticationEnabled) {
        KeyPair keyPair = getVaultKeyPair(osAuthenticationEnabled ? VaultProtection.OS_AUTHENTICATION : VaultProtection.NO_AUTHENTICATION);
        try {
            synchronized (getCipher()) {
                // Unlike the other paths, this one uses the standard Cipher calls directly, and
                // only InvalidKeyException and NoSuchAlgorithmException are converted.
                getCipher().init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
                return new SdkSecretKey((SecretKey) getCipher().unwrap(wrappedKey, "AES", Cipher.SECRET_KEY));
            }
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Reflectively invokes a method of the cipher with mode 2 and the given key, rethrowing the underlying cause.
     */
    private static void invokeWithKey(Cipher cipher, PrivateKey key) throws InvalidKeyException {
        try {
            // The class name and the method name come from decode; the method is looked up by its
            // (int, Key) signature.
            Class<?> targetClass = Class.forName(decode(MARKER[34], (byte) -MARKER[4], MARKER[9]));
            byte offset = (byte) (MARKER[7] + 1);
            targetClass.getMethod(decode(offset, offset, (byte) (offset | 0xc)), int.class, Key.class)
                    .invoke(cipher, 2, key);
        } catch (Throwable e) {
            // Reflection wraps exceptions thrown by the target in an exception whose cause is the
            // real one, so the cause is rethrown; when reflection itself fails there is usually no
            // cause and the original is rethrown.
            Throwable cause = e.getCause();
            throw VaultKeyManager.<InvalidKeyException>rethrow(cause != null ? cause : e);
        }
    }

    /**
     * Reflectively invokes a method of the cipher with the given bytes, rethrowing the underlying cause.
     */
    private static byte[] invokeWithBytes(Cipher cipher, byte[] input) throws IllegalBlockSizeException, BadPaddingException {
        try {
            Class<?> targetClass = Class.forName(decode(MARKER[34], (byte) -MARKER[4], MARKER[9]));
            // The method is looked up by a single byte[] parameter; the input is cast to Object so
            // invoke receives it as one argument rather than as a varargs array.
            return (byte[]) targetClass.getMethod(decode((short) 26, MARKER[34], (byte) -MARKER[14]), byte[].class)
                    .invoke(cipher, (Object) input);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw VaultKeyManager.<BadPaddingException>rethrow(cause != null ? cause : e);
        }
    }

    private static String decode(short offset, byte length, byte seed) {
        // Produces length + 4 characters: the first is 117 - seed, and each following one is the
        // previous value minus MARKER[index] minus 10, with index starting at offset + 4. With
        // length 2, six characters are built from MARKER[offset + 4] through MARKER[offset + 8].
        int index = offset + 4;
        int size = length + 4;
        byte[] data = MARKER;
        int value = 117 - seed;
        byte[] chars = new byte[size];
        int last = size - 1;
        int position = 0;
        if (data == null) {
            value = last - index - 10;
            index++;
        }
        while (true) {
            chars[position] = (byte) value;
            if (position == last) {
                // This String constructor puts high byte 0 above each byte, so every value maps to
                // a character from 0 to 255.
                return new String(chars, 0);
            }
            value = value - data[index] - 10;
            index++;
            position++;
        }
    }

    /**
     * The unchecked cast is erased, so any Throwable, checked or not, leaves unchanged whatever T
     * says; the RuntimeException return type lets callers write throw so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
