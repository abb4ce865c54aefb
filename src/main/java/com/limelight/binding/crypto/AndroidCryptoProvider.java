package com.limelight.binding.crypto;

import android.content.Context;

import com.limelight.computers.IdentityManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** The client's RSA key and self-signed certificate, made once and kept in the app's files. */
public class AndroidCryptoProvider {
    public final String uniqueId;
    public final X509Certificate cert;
    public final PrivateKey key;

    public AndroidCryptoProvider(Context context) {
        uniqueId = new IdentityManager(context).uniqueId;
        File certFile = new File(context.getFilesDir(), "client.crt");
        File keyFile = new File(context.getFilesDir(), "client.key");
        try {
            synchronized (AndroidCryptoProvider.class) {
                if (!certFile.exists() || !keyFile.exists()) {
                    KeyPair pair = generateKeyPair();
                    Files.write(certFile.toPath(), selfSigned(pair, "KheloSlot Client").getEncoded());
                    Files.write(keyFile.toPath(), pair.getPrivate().getEncoded());
                }
                cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(certFile.toPath())));
                key = KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Client identity unavailable", e);
        }
    }

    public static KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A certificate for pair's public key, signed by its own private key, valid for 20 years. */
    public static X509Certificate selfSigned(KeyPair pair, String commonName) throws GeneralSecurityException {
        try {
            X500Name name = new X500Name("CN=" + commonName);
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                    BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 20L * 365 * 86400000L),
                    name, pair.getPublic());
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    public static String pem(X509Certificate cert) throws GeneralSecurityException {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    public byte[] getPemEncodedClientCertificate() throws GeneralSecurityException {
        return pem(cert).getBytes(StandardCharsets.UTF_8);
    }
}
