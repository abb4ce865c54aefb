/*
 * Runs the PIN pairing as a fixed sequence of pair requests to http, all over plain HTTP except
 * the last. The PIN itself is never sent: it is hashed with a random salt into an AES key that
 * encrypts challenges. Each side then proves its answer with hashes that include certificate
 * signatures. The server certificate from the first step is pinned into http at once, so the final
 * HTTPS step can complete. Every failure after that step asks the PC to unpair before returning,
 * and crypto errors surface as IOException.
 */
package com.limelight.nvstream.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParserException;

/** The PIN pairing exchange; on success serverCert holds the PC's certificate. */
public class PairingManager {
    public enum PairState {
        NOT_PAIRED, PAIRED, PIN_WRONG, FAILED, ALREADY_IN_PROGRESS
    }

    public static final HexFormat HEX = HexFormat.of();
    public static final SecureRandom RANDOM = new SecureRandom();

    public final NvHTTP http;
    public X509Certificate serverCert;

    public PairingManager(NvHTTP http) {
        this.http = http;
    }

    public static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * Joins the arrays in order. sha256 hashes such a join, so argument order changes the digest.
     */
    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    public static byte[] sha256(byte[]... parts) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(concat(parts));
    }

    /** The first 16 bytes of SHA-256(salt || PIN). */
    public static byte[] aesKey(byte[] salt, String pin) throws GeneralSecurityException {
        // For example, a 16-byte salt and PIN 1234 hash 20 bytes, and the first 16 become an
        // AES-128 key.
        return Arrays.copyOf(sha256(salt, pin.getBytes(StandardCharsets.UTF_8)), 16);
    }

    public static byte[] aes(byte[] key, boolean encrypt, byte[] data) throws GeneralSecurityException {
        // ECB without padding requires input in whole 16-byte blocks. Every value here fits:
        // 16-byte challenges, a 32-byte hash and a 48-byte reply.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] sign(byte[] data, PrivateKey key) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    public static boolean verify(byte[] data, byte[] sig, X509Certificate cert) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(cert.getPublicKey());
        signature.update(data);
        return signature.verify(sig);
    }

    /** One pairing request; the reply, or null when the PC did not answer paired 1. */
    private String step(boolean https, String query) throws IOException, XmlPullParserException {
        String reply = http.request(https, "pair", "devicename=kheloslot&updateState=1&" + query);
        // A status-200 reply without paired 1 counts as a refusal. A reply with any other status
        // throws from the parser.
        return "1".equals(NvHTTP.getXmlString(reply, "paired")) ? reply : null;
    }

    private PairState fail(PairState state) throws IOException {
        // Asks the PC over plain HTTP to drop the half-finished pairing. An error here propagates
        // instead of the state.
        http.unpair();
        return state;
    }

    public PairState pair(String serverInfo, String pin) throws IOException, XmlPullParserException {
        try {
            byte[] salt = random(16);
            byte[] key = aesKey(salt, pin);
            // Step 1 sends the salt and this client's certificate as hex, and the reply should
            // carry the PC's certificate.
            String reply = step(false, "phrase=getservercert&salt=" + HEX.formatHex(salt)
                    + "&clientcert=" + HEX.formatHex(http.crypto.getPemEncodedClientCertificate()));
            // Nothing has been pinned yet, so no unpair is sent.
            if (reply == null) return PairState.FAILED;
            String plainCert = NvHTTP.getXmlString(reply, "plaincert");
            // A paired reply that has no certificate is reported as another pairing already
            // running.
            if (plainCert == null) return PairState.ALREADY_IN_PROGRESS;
            serverCert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(HEX.parseHex(plainCert)));
            // The certificate is pinned now so that the HTTPS request in the last step can
            // complete its handshake.
            http.serverCert = serverCert;

            byte[] clientChallenge = random(16);
            // Step 2 sends a random 16-byte challenge, encrypted with the PIN key.
            reply = step(false, "clientchallenge=" + HEX.formatHex(aes(key, true, clientChallenge)));
            if (reply == null) return fail(PairState.FAILED);
            // The decrypted reply is split at fixed offsets: bytes 0–31 are the PC's answer, and
            // bytes 32–47 are the PC's own challenge.
            byte[] response = aes(key, false, HEX.parseHex(NvHTTP.getXmlString(reply, "challengeresponse")));
            byte[] serverResponse = Arrays.copyOfRange(response, 0, 32);
            byte[] serverChallenge = Arrays.copyOfRange(response, 32, 48);

            byte[] clientSecret = random(16);
            // Step 3 answers the PC's challenge with the hash of that challenge, this client's
            // certificate signature and a new random secret, encrypted with the PIN key.
            reply = step(false, "serverchallengeresp=" + HEX.formatHex(aes(key, true,
                    sha256(serverChallenge, http.crypto.cert.getSignature(), clientSecret))));
            if (reply == null) return fail(PairState.FAILED);
            byte[] pairingSecret = HEX.parseHex(NvHTTP.getXmlString(reply, "pairingsecret"));
            byte[] serverSecret = Arrays.copyOfRange(pairingSecret, 0, 16);
            // The first 16 bytes are the PC's secret, and the rest must be a valid signature over
            // it by the certificate from step 1.
            if (!verify(serverSecret, Arrays.copyOfRange(pairingSecret, 16, pairingSecret.length), serverCert)) {
                return fail(PairState.FAILED);
            }
            // serverResponse must equal the hash of our challenge, the PC's certificate signature
            // and its secret. A mismatch is reported as a wrong PIN.
            if (!Arrays.equals(sha256(clientChallenge, serverCert.getSignature(), serverSecret), serverResponse)) {
                return fail(PairState.PIN_WRONG);
            }

            // Step 4 sends our secret followed by its signature. Step 5 repeats a pair request
            // over HTTPS, which succeeds only against the pinned certificate.
            if (step(false, "clientpairingsecret=" + HEX.formatHex(
                    concat(clientSecret, sign(clientSecret, http.crypto.key)))) == null
                    || step(true, "phrase=pairchallenge") == null) {
                return fail(PairState.FAILED);
            }
            return PairState.PAIRED;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
