package com.solraria.kaas.security.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native security core's session protocol (the real core is a native library that
 * does not exist here), done with the JDK. {@link JniSecurityCoreStandIn} is the phone's end;
 * {@link Peer} is the vehicle's end, for the vehicle stand-in.
 * <p>
 * Keys: EC P-256. Private keys are PKCS#8 DER, public keys X.509 SubjectPublicKeyInfo DER (or its
 * PEM text). Signatures are SHA256withECDSA, DER.
 * <p>
 * Each frame is one transport write: a type byte, then the body.
 * <ul>
 * <li>{@code 0x01} client hello: the phone's ephemeral public key (DER).</li>
 * <li>{@code 0x02} server hello: 1 byte n, the vehicle's ephemeral public key (n bytes, DER), then
 * the vehicle's signature over (client ephemeral key || vehicle ephemeral key).</li>
 * <li>{@code 0x03} client finished: the phone's signature over the same two keys.</li>
 * <li>{@code 0x17} application data: a 12-byte IV, then AES-256-GCM ciphertext with its 16-byte
 * tag. The key is SHA-256(ECDH(ephemeral keys) || client ephemeral key || vehicle ephemeral key)
 * and serves both directions.</li>
 * <li>{@code 0x15} alert: level (1 warning, 2 fatal), then the TLS alert description.</li>
 * </ul>
 * The phone's session is open once it has sent its client finished.
 */
public final class StandInSession {

    public static final byte CLIENT_HELLO = 0x01;
    public static final byte SERVER_HELLO = 0x02;
    public static final byte CLIENT_FINISHED = 0x03;
    public static final byte ALERT = 0x15;
    public static final byte APPLICATION_DATA = 0x17;

    private static final String PEM_HEADER = "-----BEGIN PUBLIC KEY-----";
    private static final String PEM_FOOTER = "-----END PUBLIC KEY-----";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StandInSession() {
    }

    public static KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /**
     * The public key as the core hands it out: PEM text with 64-character lines, ending in "\n\0".
     */
    public static byte[] toPem(PublicKey publicKey) {
        String body = Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(publicKey.getEncoded());
        return (PEM_HEADER + "\n" + body + "\n" + PEM_FOOTER + "\n\0").getBytes(StandardCharsets.US_ASCII);
    }

    public static PrivateKey privateKey(byte[] pkcs8) throws GeneralSecurityException {
        return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /**
     * Accepts DER or the PEM text of {@link #toPem}.
     */
    public static PublicKey publicKey(byte[] encoded) throws GeneralSecurityException {
        String text = new String(encoded, StandardCharsets.US_ASCII);
        if (text.startsWith(PEM_HEADER)) {
            String body = text.replace(PEM_HEADER, "").replace(PEM_FOOTER, "").replaceAll("[\\s\\x00]", "");
            encoded = Base64.getDecoder().decode(body);
        }
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] sign(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    public static boolean verify(PublicKey key, byte[] data, byte[] signed) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(key);
        signature.update(data);
        try {
            return signature.verify(signed);
        } catch (java.security.SignatureException malformed) {
            return false;
        }
    }

    static byte[] frame(byte type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    static byte[] sessionKey(PrivateKey ownEphemeral, byte[] peerEphemeral, byte[] transcript)
            throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(ownEphemeral);
        agreement.doPhase(publicKey(peerEphemeral), true);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(agreement.generateSecret());
        return digest.digest(transcript);
    }

    static byte[] seal(byte[] key, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return frame(APPLICATION_DATA, iv, cipher.doFinal(plain));
    }

    static byte[] open(byte[] key, byte[] frame) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, frame, 1, 12));
        return cipher.doFinal(frame, 13, frame.length - 13);
    }

    /**
     * The vehicle's end of one session.
     */
    public static final class Peer {
        private final PrivateKey vehicleKey;
        private final PublicKey deviceKey;
        private byte[] transcript;
        private byte[] key;
        private boolean open;

        /**
         * @param vehicleKey the vehicle's private key, whose public key the phone holds
         * @param deviceKey  the phone's public key to check its client finished, or null
         */
        public Peer(PrivateKey vehicleKey, PublicKey deviceKey) {
            this.vehicleKey = vehicleKey;
            this.deviceKey = deviceKey;
        }

        /**
         * Answers a client hello with a server hello.
         */
        public byte[] serverHello(byte[] clientHello) throws GeneralSecurityException {
            byte[] clientEphemeral = Arrays.copyOfRange(clientHello, 1, clientHello.length);
            KeyPair ephemeral = generateKeyPair();
            byte[] serverEphemeral = ephemeral.getPublic().getEncoded();
            transcript = concat(clientEphemeral, serverEphemeral);
            key = sessionKey(ephemeral.getPrivate(), clientEphemeral, transcript);
            return frame(SERVER_HELLO, new byte[]{(byte) serverEphemeral.length}, serverEphemeral,
                    sign(vehicleKey, transcript));
        }

        /**
         * Takes the client finished; the session is open when it returns true.
         */
        public boolean finish(byte[] clientFinished) throws GeneralSecurityException {
            byte[] signed = Arrays.copyOfRange(clientFinished, 1, clientFinished.length);
            open = clientFinished[0] == CLIENT_FINISHED && (deviceKey == null || verify(deviceKey, transcript, signed));
            return open;
        }

        public boolean isOpen() {
            return open;
        }

        public byte[] seal(byte[] plain) throws GeneralSecurityException {
            return StandInSession.seal(key, plain);
        }

        public byte[] open(byte[] applicationData) throws GeneralSecurityException {
            return StandInSession.open(key, applicationData);
        }
    }
}
