/*
 * Keys live in one static map shared by every Store, generator and Factory instance. install
 * clears it, so keys from an earlier test are gone, and generating under an existing alias
 * replaces that entry. Unlike the platform keystore, a key here works for any operation, whatever
 * purposes, block modes, paddings or digests its spec names.
 */
package com.solraria.kaas.security.keystore;

import android.app.KeyguardManager;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Android's "AndroidKeyStore" JCA provider, which Robolectric does not have. It keeps
 * keys in memory as plain JDK keys, so the JDK's own Cipher uses them; nothing is hardware backed.
 * It offers what the vault and security-crypto call: a KeyStore, RSA key pairs and AES keys made
 * from a {@link KeyGenParameterSpec}, and a KeyFactory that answers {@link KeyInfo}. As on a
 * device, a key that requires user authentication cannot be made without a secure lock screen
 * ({@link KeyguardManager#isDeviceSecure()}); the authentication validity window is not enforced.
 * The example and the tests call {@link #install(Context)}.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static KeyguardManager keyguardManager;

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Stand-in for the AndroidKeyStore provider");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyFactory.RSA", Factory.class.getName());
    }

    /**
     * Registers the provider with an empty key store, replacing any earlier one.
     */
    public static synchronized void install(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        ENTRIES.clear();
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    private static final class Entry {
        final Key key;
        final Certificate certificate;
        final KeyGenParameterSpec spec;
        final Date created = new Date();

        Entry(Key key, Certificate certificate, KeyGenParameterSpec spec) {
            this.key = key;
            this.certificate = certificate;
            this.spec = spec;
        }
    }

    private static void checkLockScreen(KeyGenParameterSpec spec) throws InvalidAlgorithmParameterException {
        if (spec.isUserAuthenticationRequired() && !keyguardManager.isDeviceSecure()) {
            throw new InvalidAlgorithmParameterException(
                    "Secure lock screen must be enabled to create keys requiring user authentication");
        }
    }

    private static KeyGenParameterSpec keySpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
        }
        KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
        checkLockScreen(spec);
        return spec;
    }

    /**
     * The self-signed certificate of a key pair: it only carries the public key.
     */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        /**
         * Unlike the platform's self-signed X.509 certificate, the encoding here is only the
         * public key's SubjectPublicKeyInfo DER, and verify is not supported.
         */
        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "Certificate of " + publicKey.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            // The key returned is the raw JDK key, so getEncoded gives its material, where a
            // private or secret key from the platform keystore gives null.
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The platform keystore can import keys through setEntry with a KeyProtection; here
            // every import throws.
            throw new UnsupportedOperationException("Keys are made by the generators");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are made by the generators");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("Keys are made by the generators");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // Always null here, while the platform store looks up the alias whose certificate
            // matches.
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * A non-null stream or password is ignored here; the platform keystore rejects either with
         * IllegalArgumentException.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keySpec(params);
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair keyPair = generator.generateKeyPair();
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(keyPair.getPrivate(), new PublicKeyCertificate(keyPair.getPublic()), spec));
                return keyPair;
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keySpec(params);
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // With no key size in the spec the key is 256 bits, where the platform AES generator
            // defaults to 128.
            byte[] material = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            random.nextBytes(material);
            SecretKey key = new SecretKeySpec(material, KeyProperties.KEY_ALGORITHM_AES);
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null, spec));
            return key;
        }
    }

    public static final class Factory extends KeyFactorySpi {
        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) {
            throw new UnsupportedOperationException();
        }

        /**
         * Answers {@link KeyInfo} for a key of this store: software backed, made for its alias.
         */
        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass) throws InvalidKeySpecException {
            if (!KeyInfo.class.equals(keySpecClass)) {
                throw new InvalidKeySpecException("Only KeyInfo is offered");
            }
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                KeyGenParameterSpec spec = entry.getValue().spec;
                if (entry.getValue().key.equals(key)) {
                    int keySize = key instanceof RSAKey ? ((RSAKey) key).getModulus().bitLength() : key.getEncoded().length * 8;
                    return keySpecClass.cast(new KeyInfo(entry.getKey(), false, KeyProperties.ORIGIN_GENERATED,
                            keySize, null, null, null, spec.getPurposes(), spec.getEncryptionPaddings(),
                            spec.getSignaturePaddings(), spec.isDigestsSpecified() ? spec.getDigests() : new String[0], spec.getBlockModes(),
                            spec.isUserAuthenticationRequired(), spec.getUserAuthenticationValidityDurationSeconds(),
                            spec.getUserAuthenticationType(), false, false, false, false,
                            spec.isInvalidatedByBiometricEnrollment(), false, KeyProperties.SECURITY_LEVEL_SOFTWARE, -1));
                }
            }
            throw new InvalidKeySpecException("Key not in this store");
        }

        @Override
        protected Key engineTranslateKey(Key key) {
            return key;
        }
    }
}
