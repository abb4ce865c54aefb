package com.limelight;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.binding.input.ControllerHandler;
import com.limelight.binding.input.virtual_controller.VirtualController;
import com.limelight.kheloslot.KheloHud;
import com.limelight.kheloslot.KheloSession;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.nvstream.http.PairingManager;
import com.limelight.nvstream.jni.MoonBridge;
import com.limelight.preferences.PreferenceConfiguration;
import com.limelight.utils.SpinnerDialog;

import in.kheloslot.app.R;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

/** The stream screen: launches the app on the PC, runs the streaming core and hands it input. */
public class Game extends Activity implements MoonBridge.ConnectionListener, VirtualController.KeySink {
    public PreferenceConfiguration prefConfig;
    public SpinnerDialog spinner;
    public boolean connected, grabbedInput, displayedFailureDialog, isHidingOverlays;
    public int requestedNotificationOverlayVisibility = View.GONE;
    public SurfaceView streamView;
    public TextView performanceOverlayView, notificationOverlayView;
    public KheloHud hud;
    public VirtualController virtualController;
    public ControllerHandler controllerHandler;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable performanceTick = new Runnable() {
        @Override public void run() {
            new Game$6(Game.this, String.format(Locale.US, "%dx%d at %d fps, %.1f Mbps, connect time %d ms",
                    prefConfig.width, prefConfig.height, prefConfig.fps, prefConfig.bitrate / 1000f,
                    MoonBridge.connectMillis), (byte) 3).run();
            if (connected) handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefConfig = PreferenceConfiguration.readPreferences(this);
        FrameLayout root = new FrameLayout(this);
        streamView = new SurfaceView(this);
        streamView.setFocusable(true);
        root.addView(streamView);
        performanceOverlayView = overlay(root, Gravity.TOP | Gravity.END);
        performanceOverlayView.setVisibility(prefConfig.enablePerfOverlay ? View.VISIBLE : View.GONE);
        notificationOverlayView = overlay(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        notificationOverlayView.setVisibility(View.GONE);
        controllerHandler = new ControllerHandler(prefConfig);
        if (prefConfig.onscreenController) {
            virtualController = new VirtualController(this, root, prefConfig);
        }
        setContentView(root);
        hud = new KheloHud(this, root, getIntent().getLongExtra("KheloSlotEnd", 0));
        KheloSession.openGame = new WeakReference<>(this);

        // The video decoder failed on an earlier stream: say so once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int crashCount = prefs.getInt("CrashCount", 0);
        if (crashCount != prefs.getInt("LastNotifiedCrashCount", 0)) {
            Toast.makeText(this, getResources().getText(R.string.video_decoder_init_failed), Toast.LENGTH_LONG).show();
            new Game$10(prefs, crashCount, (byte) 1).run();
        }

        spinner = SpinnerDialog.displayDialog(this, getIntent().getStringExtra("AppName"),
                getResources().getString(R.string.conn_starting), true);
        new Thread(this::startStream, "Game start").start();
    }

    private TextView overlay(FrameLayout root, int gravity) {
        TextView view = new TextView(this);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.argb(160, 0, 0, 0));
        view.setPadding(12, 6, 12, 6);
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /** Has the PC launch or resume the app with a fresh input key, then starts the core's connection. */
    private void startStream() {
        Intent intent = getIntent();
        int appId = intent.getIntExtra("AppId", 0);
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(intent.getByteArrayExtra("ServerCert")));
            NvHTTP http = new NvHTTP(new ComputerDetails.AddressTuple(intent.getStringExtra("Host"),
                    intent.getIntExtra("Port", 47989)), intent.getIntExtra("HttpsPort", 0), cert,
                    new AndroidCryptoProvider(this));
            byte[] riKey = PairingManager.random(16);
            int riKeyId = PairingManager.RANDOM.nextInt();
            boolean resume = NvHTTP.getCurrentGame(http.getServerInfo(true)) == appId;
            if (!http.launchApp(appId, prefConfig.width, prefConfig.height, prefConfig.fps, riKey, riKeyId, resume)) {
                stageFailed("app launch", 0, -1);
                return;
            }
            MoonBridge.startConnection(http.address.address, prefConfig.width, prefConfig.height, prefConfig.fps,
                    prefConfig.bitrate, riKey, riKeyId, this);
        } catch (Exception e) {
            LimeLog.warning("Launch failed: " + e);
            // Not reaching the PC's HTTPS port is reported as that port (flag bit 0, TCP 47984).
            stageFailed("app launch", e instanceof SocketException ? 1 : 0, -1);
        }
    }

    @Override
    public void stageStarting(String stage) {
        new Game$6(this, stage, (byte) 0).run();
    }

    @Override
    public void stageFailed(String stage, int portFlags, int errorCode) {
        if (stage.contains("video")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putInt("CrashCount", prefs.getInt("CrashCount", 0) + 1).apply();
        }
        // The failed ports are tried again against the PC to tell a blocked network apart.
        int portTestResult = portFlags == 0 ? -1
                : MoonBridge.testClientConnectivity(getIntent().getStringExtra("Host"), 47989, portFlags);
        runOnUiThread(new Game$8(this, stage, errorCode, portFlags, portTestResult));
    }

    @Override
    public void connectionStarted() {
        runOnUiThread(new Game$5(this, (byte) 1));
        if (prefConfig.enablePerfOverlay) handler.postDelayed(performanceTick, 1000);
    }

    @Override
    public void connectionTerminated(int errorCode) {
        LimeLog.info("Stream ended: " + errorCode);
        runOnUiThread(new Game$5(this, (byte) 2));
    }

    @Override
    public void connectionStatusUpdate(int connectionStatus) {
        runOnUiThread(new Game$10(this, connectionStatus, (byte) 0));
    }

    @Override
    public void displayMessage(String message) {
        runOnUiThread(new Game$6(this, message, (byte) 1));
    }

    @Override
    public void displayTransientMessage(String message) {
        runOnUiThread(new Game$6(this, message, (byte) 2));
    }

    @Override
    public void keyboardEvent(boolean buttonDown, short keyCode) {
        MoonBridge.sendKeyboardInput(keyCode, buttonDown);
    }

    public void setInputGrabState(boolean grab) {
        grabbedInput = grab;
        if (grab) {
            streamView.requestPointerCapture();
        } else {
            streamView.releasePointerCapture();
        }
    }

    public void updatePipAutoEnter() {
        if (Build.VERSION.SDK_INT >= 31) {
            setPictureInPictureParams(new PictureInPictureParams.Builder().setAutoEnterEnabled(connected).build());
        }
    }

    public void hideSystemUi(int delay) {
        handler.postDelayed(() -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY), delay);
    }

    public void onMarksverseSlotExpired() {
        hud.handler.post(new Game$11$1(hud, (byte) 10));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+Alt+Shift+Z grabs or releases the input.
        if (keyCode == KeyEvent.KEYCODE_Z && event.isCtrlPressed() && event.isAltPressed() && event.isShiftPressed()) {
            handler.post(new Game$5(this, (byte) 0));
            return true;
        }
        return controllerHandler.handleKeyEvent(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return controllerHandler.handleKeyEvent(event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return controllerHandler.handleMotionEvent(event) || super.onGenericMotionEvent(event);
    }

    @Override
    protected void onDestroy() {
        hud.closed = true;
        connected = false;
        if (spinner != null) spinner.dismiss();
        MoonBridge.stopConnection();
        if (KheloSession.openGame.get() == this) KheloSession.openGame = new WeakReference<>(null);
        super.onDestroy();
    }
}
