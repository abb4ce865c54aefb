// Stand-in for a game PC's GameStream host, which this machine lacks: serves /serverinfo, /pair,
// /unpair, /applist, /launch, /resume and /cancel on HTTP 47989 and HTTPS 47984 (its own
// self-signed certificate, made at start), advertises _nvstream._tcp.local. over mDNS, and takes
// the streaming core stand-in's connection on TCP 48010. Run by itself:
//   GamePc [PIN [app ...]]; then type "status 0|1", "message TEXT", "transient TEXT" or "end CODE".
package standin;

import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.nvstream.http.PairingManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.X509TrustManager;

public class GamePc {
    /**
     * The PIN is fixed in advance and can be changed by assigning this field. A real GameStream
     * host instead has the user type, at the PC during pairing, the PIN the client shows.
     */
    public volatile String pin;
    /** App id to title, in list order. */
    public final Map<Integer, String> apps = new LinkedHashMap<>();
    /** Client unique id to its paired certificate. */
    public final Map<String, X509Certificate> paired = new ConcurrentHashMap<>();
    /** Every line the streaming core sent. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public volatile int currentGame;
    public final KeyPair keys;
    public final X509Certificate cert;
    public HttpServer http;
    public HttpsServer https;
    public ServerSocket stream;
    public volatile PrintWriter client;
    // The pairing in progress: its client, certificate, AES key and secrets.
    String pairingId;
    X509Certificate pairingCert;
    byte[] aesKey, serverSecret, serverChallenge, clientHash;

    public GamePc(String pin, String... appTitles) throws Exception {
        this.pin = pin;
        for (String title : appTitles) apps.put(apps.size() + 1, title);
        keys = AndroidCryptoProvider.generateKeyPair();
        cert = AndroidCryptoProvider.selfSigned(keys, "GameStream Host");
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(47989), 0);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(47984), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(NvHTTP.sslContext(keys.getPrivate(), cert, new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        })) {
            @Override public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setWantClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        https.createContext("/", this::handle);
        https.start();
        stream = new ServerSocket();
        stream.setReuseAddress(true);
        stream.bind(new InetSocketAddress(48010));
        new Thread(this::acceptStreams, "GamePc stream").start();
        String bind = System.getProperty("kheloslot.mdns");
        JmDNS.create(bind != null ? InetAddress.getByName(bind) : null)
                .registerService(ServiceInfo.create("_nvstream._tcp.local.", "GamePc", 47989, ""));
    }

    /** Sends a line to the connected streaming core: status N, message TEXT, transient TEXT, end CODE. */
    public void send(String line) {
        PrintWriter out = client;
        if (out != null) out.println(line);
    }

    void acceptStreams() {
        while (!stream.isClosed()) {
            try (Socket socket = stream.accept()) {
                client = new PrintWriter(socket.getOutputStream(), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                // Lines from the client are only recorded here. A real host turns the client's
                // input into keyboard, mouse and controller events on the PC.
                for (String line = in.readLine(); line != null; line = in.readLine()) received.add(line);
            } catch (IOException e) {
                // The client went away or the server closed: wait for the next one.
            }
            client = null;
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        X509Certificate peer = null;
        if (exchange instanceof HttpsExchange) {
            try {
                peer = (X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0];
            } catch (IOException e) {
                // No client certificate: treated as unpaired.
            }
        }
        String uid = q.getOrDefault("uniqueid", "");
        boolean isPaired = peer != null && peer.equals(paired.get(uid));
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), q, uid, isPaired);
        } catch (Exception e) {
            body = null;
        }
        byte[] reply = (body == null
                ? "<root status_code=\"400\" status_message=\"Bad request\"/>"
                : body.startsWith("<root") ? body : "<root status_code=\"200\">" + body + "</root>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    String answer(String path, Map<String, String> q, String uid, boolean isPaired) throws Exception {
        if (!isPaired && !path.equals("/serverinfo") && !path.equals("/pair") && !path.equals("/unpair")) {
            return "<root status_code=\"401\" status_message=\"The client is not authorized\"/>";
        }
        int appId = q.containsKey("appid") ? Integer.parseInt(q.get("appid")) : 0;
        switch (path) {
            case "/serverinfo":
                // The hostname and version are fixed, and only these fields are returned. A real
                // host reports its own computer name along with more fields, such as its MAC
                // address and supported codecs.
                return "<hostname>GamePc</hostname><appversion>7.1.0.0</appversion>"
                        + "<uniqueid>" + PairingManager.HEX.formatHex(cert.getSignature(), 0, 8) + "</uniqueid>"
                        + "<HttpsPort>" + https.getAddress().getPort() + "</HttpsPort><ExternalPort>"
                        + http.getAddress().getPort() + "</ExternalPort><PairStatus>" + (isPaired ? 1 : 0)
                        + "</PairStatus><currentgame>" + currentGame + "</currentgame><state>"
                        + (currentGame != 0 ? "SERVER_BUSY" : "SERVER_FREE") + "</state>";
            case "/applist":
                StringBuilder list = new StringBuilder();
                apps.forEach((id, title) -> list.append("<App><AppTitle>").append(title).append("</AppTitle><ID>")
                        .append(id).append("</ID><IsHdrSupported>0</IsHdrSupported></App>"));
                return list.toString();
            case "/launch":
                if (!apps.containsKey(appId)) return null;
                // Only the id is recorded as the current game and nothing is started, where a real
                // host starts the game. The stream that follows arrives through acceptStreams on
                // port 48010.
                currentGame = appId;
                return "<gamesession>1</gamesession>";
            case "/resume":
                return "<resume>" + (appId != 0 && appId == currentGame ? 1 : 0) + "</resume>";
            case "/cancel":
                currentGame = 0;
                return "<cancel>1</cancel>";
            case "/unpair":
                paired.remove(uid);
                pairingId = null;
                return "";
            case "/pair":
                return pair(q, uid, isPaired);
            default:
                return null;
        }
    }

    String pair(Map<String, String> q, String uid, boolean isPaired) throws Exception {
        if ("getservercert".equals(q.get("phrase"))) {
            // Another client's pairing in progress: no certificate for this one.
            if (pairingId != null && !pairingId.equals(uid)) return "<paired>1</paired>";
            pairingId = uid;
            pairingCert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(PairingManager.HEX.parseHex(q.get("clientcert"))));
            aesKey = PairingManager.aesKey(PairingManager.HEX.parseHex(q.get("salt")), pin);
            return "<paired>1</paired><plaincert>" + PairingManager.HEX.formatHex(
                    AndroidCryptoProvider.pem(cert).getBytes(StandardCharsets.UTF_8)) + "</plaincert>";
        }
        if ("pairchallenge".equals(q.get("phrase"))) return "<paired>" + (isPaired ? 1 : 0) + "</paired>";
        if (!uid.equals(pairingId)) return "<paired>0</paired>";
        if (q.containsKey("clientchallenge")) {
            byte[] challenge = PairingManager.aes(aesKey, false, PairingManager.HEX.parseHex(q.get("clientchallenge")));
            serverSecret = PairingManager.random(16);
            serverChallenge = PairingManager.random(16);
            byte[] hash = PairingManager.sha256(challenge, cert.getSignature(), serverSecret);
            return "<paired>1</paired><challengeresponse>" + PairingManager.HEX.formatHex(PairingManager.aes(aesKey,
                    true, PairingManager.concat(hash, serverChallenge))) + "</challengeresponse>";
        }
        if (q.containsKey("serverchallengeresp")) {
            clientHash = PairingManager.aes(aesKey, false, PairingManager.HEX.parseHex(q.get("serverchallengeresp")));
            return "<paired>1</paired><pairingsecret>" + PairingManager.HEX.formatHex(PairingManager.concat(
                    serverSecret, PairingManager.sign(serverSecret, keys.getPrivate()))) + "</pairingsecret>";
        }
        byte[] secret = PairingManager.HEX.parseHex(q.get("clientpairingsecret"));
        byte[] clientSecret = Arrays.copyOf(secret, 16);
        boolean ok = PairingManager.verify(clientSecret, Arrays.copyOfRange(secret, 16, secret.length), pairingCert)
                && Arrays.equals(PairingManager.sha256(serverChallenge, pairingCert.getSignature(), clientSecret), clientHash);
        if (ok) paired.put(uid, pairingCert);
        pairingId = null;
        return "<paired>" + (ok ? 1 : 0) + "</paired>";
    }

    public static void main(String[] args) throws Exception {
        GamePc pc = new GamePc(args.length > 0 ? args[0] : "1234",
                args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[]{"Desktop"});
        pc.start();
        System.out.println("GamePc: PIN " + pc.pin + ", apps " + pc.apps.values() + "; type status/message/transient/end lines");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) pc.send(line);
    }
}
