/*
 * Builds request URLs for one PC, adds the client's uniqueid and a fresh uuid to each, and returns
 * the body as a UTF-8 string. HTTPS requests use a lazily built socket factory: it presents
 * crypto's key and certificate and trusts only serverCert, which PairingManager sets during
 * pairing. The static XML helpers parse those bodies: parser rejects any reply whose root
 * status_code is not 200, and getXmlString finds the first element with a given tag. App list,
 * lookup and launch go over HTTPS; getServerInfo may use either scheme, and unpair uses plain
 * HTTP.
 */
package com.limelight.nvstream.http;

import android.util.Xml;

import com.limelight.binding.crypto.AndroidCryptoProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The GameStream HTTP API of one PC: plain HTTP, or HTTPS with the client certificate and the pinned server certificate. */
public class NvHTTP {
    /**
     * Protects the key entry in the in-memory store built by sslContext. setKeyEntry and kmf.init
     * must use the same value.
     */
    public static final char[] KEY_PASSWORD = "kheloslot".toCharArray();

    public final PairingManager pm;
    public final ComputerDetails.AddressTuple address;
    public final int httpsPort;
    public final AndroidCryptoProvider crypto;
    /**
     * This field is mutable so PairingManager can pin the PC's certificate after the first pairing
     * step. The trust manager reads it on every handshake.
     */
    public X509Certificate serverCert;
    /** Made on the first HTTPS request; its trust check reads serverCert each time. */
    private SSLSocketFactory socketFactory;

    public NvHTTP(ComputerDetails.AddressTuple address, int httpsPort, X509Certificate serverCert,
                  AndroidCryptoProvider crypto) {
        this.address = address;
        // 0 selects the default HTTPS port, 47984.
        this.httpsPort = httpsPort != 0 ? httpsPort : 47984;
        this.serverCert = serverCert;
        this.crypto = crypto;
        this.pm = new PairingManager(this);
    }

    /** A TLS context presenting key and cert, trusting only what trust accepts. */
    public static SSLContext sslContext(PrivateKey key, X509Certificate cert, TrustManager trust)
            throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store that exists only in memory.
        store.load(null, null);
        store.setKeyEntry("key", key, KEY_PASSWORD, new X509Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        // null lets TLS use its default source of randomness.
        context.init(kmf.getKeyManagers(), new TrustManager[]{trust}, null);
        return context;
    }

    public String request(boolean https, String path, String query) throws IOException {
        URL url = new URL((https ? "https://" : "http://") + address.address + ":" + (https ? httpsPort : address.port)
                + "/" + path + "?uniqueid=" + crypto.uniqueId + "&uuid=" + UUID.randomUUID()
                + (query.isEmpty() ? "" : "&" + query));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connecting may take 3 s and each read 10 s; a timeout reaches the caller as an
        // IOException.
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(10000);
        if (https) {
            HttpsURLConnection secure = (HttpsURLConnection) conn;
            try {
                // The factory is built once and reused. Because the trust check reads serverCert
                // at handshake time, pinning a certificate later still takes effect without a
                // rebuild.
                if (socketFactory == null) socketFactory = sslContext(crypto.key, crypto.cert, new X509TrustManager() {
                    @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override public void checkServerTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                        // Only the first certificate in the chain is compared, using equals on the
                        // whole certificate. With no pin set, every handshake fails.
                        if (serverCert == null || !serverCert.equals(chain[0])) {
                            throw new CertificateException("Not the pinned server certificate");
                        }
                    }

                    @Override public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }).getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            secure.setSSLSocketFactory(socketFactory);
            // The certificate itself is pinned, so the name it carries does not matter.
            secure.setHostnameVerifier((host, session) -> true);
        }
        // An HTTP error status makes getInputStream throw IOException, so only successful bodies
        // are returned.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A parser positioned on the root element, which must say status 200. */
    public static XmlPullParser parser(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // nextTag moves onto the root element so its attributes can be read.
        parser.nextTag();
        if (!"200".equals(parser.getAttributeValue(null, "status_code"))) {
            throw new IOException("Request failed: " + parser.getAttributeValue(null, "status_message"));
        }
        return parser;
    }

    public static String getXmlString(String xml, String tag) throws XmlPullParserException, IOException {
        XmlPullParser parser = parser(xml);
        // The walk starts at the root, so only the first match counts; a missing tag gives null.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                return parser.nextText().trim();
            }
        }
        return null;
    }

    public static PairingManager.PairState getPairState(String serverInfo) throws XmlPullParserException, IOException {
        return "1".equals(getXmlString(serverInfo, "PairStatus"))
                ? PairingManager.PairState.PAIRED : PairingManager.PairState.NOT_PAIRED;
    }

    public static int getHttpsPort(String serverInfo) throws XmlPullParserException, IOException {
        // A missing tag passes null to parseInt, which throws NumberFormatException, as does a
        // non-numeric value.
        return Integer.parseInt(getXmlString(serverInfo, "HttpsPort"));
    }

    public static int getCurrentGame(String serverInfo) throws XmlPullParserException, IOException {
        return Integer.parseInt(getXmlString(serverInfo, "currentgame"));
    }

    /** Over HTTPS when a server certificate is pinned and https is allowed, else over HTTP. */
    public String getServerInfo(boolean https) throws IOException {
        // Without a pinned certificate every HTTPS handshake would fail, so HTTP is used instead.
        return request(https && serverCert != null, "serverinfo", "");
    }

    public List<NvApp> getAppList() throws IOException, XmlPullParserException {
        XmlPullParser parser = parser(request(true, "applist", ""));
        List<NvApp> apps = new ArrayList<>();
        String title = null;
        // Each ID element completes an app, paired with the latest AppTitle before it. For
        // example, AppTitle Desktop followed by ID 5 gives Desktop with id 5.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if ("AppTitle".equals(parser.getName())) {
                title = parser.nextText();
            } else if ("ID".equals(parser.getName())) {
                apps.add(new NvApp(title, Integer.parseInt(parser.nextText().trim())));
            }
        }
        return apps;
    }

    public NvApp getAppByName(String name) throws IOException, XmlPullParserException {
        for (NvApp app : getAppList()) {
            // Returns the first title that matches, ignoring case, or null. The whole list is
            // fetched on every call.
            if (app.appName.equalsIgnoreCase(name)) return app;
        }
        return null;
    }

    /** Launches appId, or resumes it when it is already running; true when the PC agrees. */
    public boolean launchApp(int appId, int width, int height, int fps, byte[] riKey, int riKeyId, boolean resume)
            throws IOException, XmlPullParserException {
        String verb = resume ? "resume" : "launch";
        // mode joins size and rate, for example 1920x1080x60. riKey is sent as hex, together with
        // its id.
        String reply = request(true, verb, "appid=" + appId + "&mode=" + width + "x" + height + "x" + fps
                + "&additionalStates=1&sops=1&rikey=" + HexFormat.of().formatHex(riKey) + "&rikeyid=" + riKeyId
                + "&localAudioPlayMode=0&surroundAudioInfo=196610");
        // The success tag depends on the verb: resume for a resume, gamesession for a launch. Any
        // value other than 1 gives false.
        return "1".equals(getXmlString(reply, resume ? "resume" : "gamesession"));
    }

    public void unpair() throws IOException {
        request(false, "unpair", "");
    }
}
