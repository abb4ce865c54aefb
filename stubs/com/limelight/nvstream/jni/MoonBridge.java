// Stand-in for the native streaming core, which can't be had here: it does the core's connection
// work over plain TCP to the host's port 48010 (the stand-in game PC's stream port), sends input as
// text lines, and reports what the host sends back (status N, message TEXT, transient TEXT, end CODE).
package com.limelight.nvstream.jni;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MoonBridge {
    public interface ConnectionListener {
        void stageStarting(String stage);

        void stageFailed(String stage, int portFlags, int errorCode);

        void connectionStarted();

        void connectionTerminated(int errorCode);

        void connectionStatusUpdate(int connectionStatus);

        void displayMessage(String message);

        void displayTransientMessage(String message);
    }

    /** Port flag bits, in order: 0-2 TCP, 8-11 UDP. */
    public static final int[] PORT_BITS = {0, 1, 2, 8, 9, 10, 11};
    public static final int[] PORTS = {47984, 47989, 48010, 47998, 47999, 48000, 48010};

    static Socket socket;
    static PrintWriter out;
    public static long connectMillis;

    public static int startConnection(String host, int width, int height, int fps, int bitrateKbps,
                                      byte[] riKey, int riKeyId, ConnectionListener listener) {
        stopConnection(); // one stream at a time
        listener.stageStarting("name resolution");
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (IOException e) {
            listener.stageFailed("name resolution", 0, -1);
            return -1;
        }
        // Only two stages are reported here, and the whole connection is this one TCP socket. The
        // native core behind the real MoonBridge goes through more stages, among them the RTSP
        // handshake and the video, audio and input streams, before it calls connectionStarted.
        listener.stageStarting("control stream");
        Socket s = new Socket();
        try {
            long start = System.nanoTime();
            s.connect(new InetSocketAddress(address, 48010), 5000);
            connectMillis = (System.nanoTime() - start) / 1_000_000;
            synchronized (MoonBridge.class) {
                socket = s;
                out = new PrintWriter(s.getOutputStream(), true);
            }
        } catch (IOException e) {
            listener.stageFailed("control stream", 1 << 2, -1);
            return -1;
        }
        // Only the key's id and length are sent, and all input below goes out as plain text lines.
        // The real core uses this key to encrypt the input it sends.
        send("start " + width + "x" + height + "x" + fps + " " + bitrateKbps + " " + riKeyId + " " + riKey.length);
        listener.connectionStarted();
        new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String[] parts = line.split(" ", 2);
                    String arg = parts.length > 1 ? parts[1] : "";
                    switch (parts[0]) {
                        case "status": listener.connectionStatusUpdate(Integer.parseInt(arg.trim())); break;
                        case "message": listener.displayMessage(arg); break;
                        case "transient": listener.displayTransientMessage(arg); break;
                        case "end": listener.connectionTerminated(Integer.parseInt(arg.trim())); return;
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // Falls through: the connection is gone.
            }
            if (socket == s) listener.connectionTerminated(-1);
        }, "MoonBridge receive").start();
        return 0;
    }

    public static synchronized void stopConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }

    static synchronized void send(String line) {
        if (out != null) out.println(line);
    }

    public static void sendControllerInput(short buttonFlags, byte leftTrigger, byte rightTrigger,
                                           short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        send("controller " + Integer.toHexString(buttonFlags & 0xFFFF) + " " + (leftTrigger & 0xFF) + " "
                + (rightTrigger & 0xFF) + " " + leftStickX + " " + leftStickY + " " + rightStickX + " " + rightStickY);
    }

    public static void sendKeyboardInput(short keyCode, boolean down) {
        send("key " + keyCode + (down ? " down" : " up"));
    }

    public static void sendMouseMove(short deltaX, short deltaY) {
        send("mouse " + deltaX + " " + deltaY);
    }

    public static void sendMouseScroll(byte amount) {
        send("scroll " + amount);
    }

    /** For example, flags 0x104 with "\n" give "TCP 48010\nUDP 47998". */
    public static String stringifyPortFlags(int portFlags, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PORT_BITS.length; i++) {
            if ((portFlags & (1 << PORT_BITS[i])) != 0) {
                if (sb.length() > 0) sb.append(separator);
                sb.append(PORT_BITS[i] < 8 ? "TCP " : "UDP ").append(PORTS[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Tries the reference port first: -1 when the host does not resolve or that port is shut. Then
     * each port in testPortFlags (-1 for all); returns the flags of those that do not answer. The
     * system property kheloslot.conntest (host or host:port) replaces the test host.
     */
    public static int testClientConnectivity(String testServer, int referencePort, int testPortFlags) {
        String[] target = System.getProperty("kheloslot.conntest", testServer + ":" + referencePort).split(":");
        InetAddress address;
        try (Socket s = new Socket()) {
            address = InetAddress.getByName(target[0]);
            s.connect(new InetSocketAddress(address, target.length > 1 ? Integer.parseInt(target[1]) : referencePort), 3000);
        } catch (IOException e) {
            return -1;
        }
        int failed = 0;
        for (int i = 0; i < PORT_BITS.length; i++) {
            int flag = 1 << PORT_BITS[i];
            if ((testPortFlags & flag) == 0) continue;
            if (PORT_BITS[i] < 8) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(address, PORTS[i]), 3000);
                } catch (IOException e) {
                    failed |= flag;
                }
            } else {
                // A UDP port answers when a datagram sent to it is echoed back.
                try (DatagramSocket s = new DatagramSocket()) {
                    s.setSoTimeout(500);
                    s.send(new DatagramPacket(new byte[4], 4, address, PORTS[i]));
                    s.receive(new DatagramPacket(new byte[4], 4));
                } catch (IOException e) {
                    failed |= flag;
                }
            }
        }
        return failed;
    }
}
