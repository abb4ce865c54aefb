/*
 * Launches a stream to a host machine on port 47989. startLocked loads a server certificate saved
 * under "cert." plus the host name, reads the server's pair state, and pairs with the given PIN
 * when there is no certificate or the server is not paired. It then stores the new certificate and
 * finds the named app. It turns optional JSON settings into stream preferences, showing on-screen
 * controls only when hasGamepad finds no physical pad, and starts Game with the connection details
 * as Intent extras. It returns null on success and a message for the user on the early exits.
 */
package com.limelight.kheloslot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.InputDevice;

import com.limelight.Game;
import com.limelight.LimeLog;
import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.computers.IdentityManager;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvApp;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.nvstream.http.PairingManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class StreamLauncher {
    /**
     * One to 253 letters, digits, dots or hyphens; there is no colon, so a port or an IPv6 literal
     * does not match.
     */
    public static final Pattern HOST = Pattern.compile("^[A-Za-z0-9.-]{1,253}$");
    /**
     * One to 64 word characters, spaces, dots or hyphens.
     */
    public static final Pattern APP = Pattern.compile("^[\\w .-]{1,64}$");
    /**
     * Exactly four digits.
     */
    public static final Pattern PIN = Pattern.compile("^\\d{4}$");

    public static final Object LOCK = new Object();
    public static boolean starting = false;

    /**
     * Counts only non-virtual devices that report both the gamepad and the joystick source; a
     * device with only one of the two does not count.
     */
    public static boolean hasGamepad() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice d = InputDevice.getDevice(id);
            if (d == null || d.isVirtual()) continue;
            int s = d.getSources();
            if ((s & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    && (s & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                return true;
            }
        }
        return false;
    }

    /** @return null on success, a plain-language reason otherwise */
    public static String startLocked(Activity ui, String host, String app,
                                     String settingsJson, String pin, long slotEndsAt)
            throws IOException, CertificateEncodingException, XmlPullParserException
    {
        // The application context is used for the preferences, the identity and the crypto
        // providers, so none of them holds the calling Activity.
        Context ctx = ui.getApplicationContext();
        SharedPreferences prefs = ctx.getSharedPreferences("kheloslot", Context.MODE_PRIVATE);
        IdentityManager id = new IdentityManager(ctx);

        // Use the server certificate stored by an earlier pairing, if there is one.
        ComputerDetails.AddressTuple localAddress = new ComputerDetails.AddressTuple(host, 47989);
        X509Certificate cert = null;
        String der = prefs.getString("cert." + host, null);
        if (der != null) {
            try {
                cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(Base64.decode(der, Base64.NO_WRAP)));
            } catch (Exception e) {
                // Carries on with no certificate, so pairing with the PIN runs.
                prefs.edit().remove("cert." + host).apply(); // unreadable: forget it
            }
        }
        NvHTTP http = new NvHTTP(localAddress, 0, cert, new AndroidCryptoProvider(ctx));
        String info = http.getServerInfo(true);
        // Without a PIN, an unpaired server or a missing certificate ends the launch here with a
        // message for the user.
        if (cert == null || NvHTTP.getPairState(info) != PairingManager.PairState.PAIRED) {
            // Not paired yet, or no certificate stored: pair now if a PIN was given.
            if (pin == null) {
                return "Could not connect to the game PC. Press Play again; if it keeps failing, check your internet connection.";
            }
            // Pairing runs on a new client built with no certificate, not on the client built with
            // the unpaired one.
            NvHTTP fresh = new NvHTTP(localAddress, 0, null, new AndroidCryptoProvider(ctx));
            String freshInfo = fresh.getServerInfo(true);
            PairingManager pairingManager = fresh.pm;
            PairingManager.PairState pair = pairingManager.pair(freshInfo, pin);
            if (pair != PairingManager.PairState.PAIRED) {
                LimeLog.warning("KheloSlot: pairing ended as " + pair);
                return "Could not connect to the game PC. Press Play again; if it keeps failing, check your internet connection.";
            }
            // After a successful pairing, the server certificate is saved for the next launch and
            // the client is rebuilt with it; the info is fetched again so the HTTPS port comes
            // from the paired client.
            cert = pairingManager.serverCert;
            prefs.edit().putString("cert." + host, Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP)).apply();
            http = new NvHTTP(localAddress, 0, cert, new AndroidCryptoProvider(ctx));
            info = http.getServerInfo(true);
        }

        NvApp nvApp = http.getAppByName(app);
        // A null result means the server has no app with this exact name.
        if (nvApp == null) {
            return "The game PC has no stream called \"" + app + "\". Tell the operator.";
        }

        // Only "1920x1080" and 30 fps are recognized as alternatives; any other resolution or
        // frame rate keeps these defaults.
        String resolution = "1280x720";
        String fps = "60";
        int bitrateKbps = 8000;
        boolean stats = false;
        try {
            // Null settings parse as an empty object, so the defaults apply without going through
            // the catch.
            JSONObject s = new JSONObject(settingsJson != null ? settingsJson : "{}");
            if ("1920x1080".equals(s.optString("resolution"))) resolution = "1920x1080";
            if (s.optInt("fps", 60) == 30) fps = "30";
            // Clamped to the range 3000–30000: 50000 becomes 30000, 1000 becomes 3000, and a
            // missing key gives 8000.
            bitrateKbps = Math.min(30000, Math.max(3000, s.optInt("bitrateKbps", 8000)));
            stats = s.optBoolean("showStats", false);
        } catch (Exception e) {
            // Malformed settings: keep the defaults.
        }

        SharedPreferences streamPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // These keys are overwritten in the default preferences on every launch, replacing
        // whatever values were there before.
        streamPrefs.edit()
                .putString("list_resolution", resolution)
                .putString("list_fps", fps)
                .putInt("seekbar_bitrate_kbps", bitrateKbps)
                // No gamepad: show the on-screen controls. With one: hide them.
                .putBoolean("checkbox_show_onscreen_controls", !hasGamepad())
                .putBoolean("checkbox_only_show_L3R3", false)
                .putBoolean("checkbox_show_guide_button", true)
                .putBoolean("checkbox_vibrate_osc", true)
                .putInt("seekbar_osc_opacity", 45)
                .putString("frame_pacing", "latency")
                .putBoolean("checkbox_enable_perf_overlay", stats)
                .putBoolean("checkbox_disable_warnings", false)
                .apply();

        Intent intent = new Intent(ui, Game.class);
        intent.putExtra("Host", host);
        intent.putExtra("Port", 47989);
        // The HTTPS port is taken from the latest server info, which after pairing comes from the
        // rebuilt client.
        intent.putExtra("HttpsPort", NvHTTP.getHttpsPort(info));
        intent.putExtra("AppName", nvApp.appName);
        intent.putExtra("AppId", nvApp.appId);
        intent.putExtra("HDR", false);
        intent.putExtra("UniqueId", id.uniqueId);
        // A UUID of its own, distinct from any real PC's.
        intent.putExtra("UUID", "kheloslot-" + host);
        intent.putExtra("PcName", "Playdeck");
        // cert cannot be null here: it was either loaded from preferences or filled in by the
        // pairing branch, which returns early on failure.
        intent.putExtra("ServerCert", cert.getEncoded());
        intent.putExtra("KheloSlotEnd", slotEndsAt);
        ui.startActivity(intent);
        // A null return means success; every failure path returns a message instead.
        return null;
    }
}
