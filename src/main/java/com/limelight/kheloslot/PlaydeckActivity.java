/*
 * Builds its form in code: three fields, a Play button and a status line, prefilled from the
 * launching intent. Play either brings a running stream's Game screen forward, or checks the
 * fields against StreamLauncher's patterns. If they pass, it calls StreamLauncher.startLocked on a
 * background thread that holds StreamLauncher.LOCK, clears StreamLauncher.starting when done, and
 * posts the outcome text to the UI thread.
 */
package com.limelight.kheloslot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limelight.Game;
import com.limelight.LimeLog;

/**
 * The booking's screen: the game PC, the stream and the pairing PIN, and Play. A launching intent
 * may fill them (extras host, app, pin) and carry the stream settings (settings, JSON) and the
 * slot's end (slotEnd, epoch ms).
 */
public class PlaydeckActivity extends Activity {
    public EditText host, app, pin;
    public TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        host = field(layout, "Game PC", "host");
        app = field(layout, "Stream", "app");
        pin = field(layout, "PIN (only for a new PC)", "pin");
        pin.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button play = new Button(this);
        play.setText("Play");
        play.setOnClickListener(v -> play());
        layout.addView(play);
        status = new TextView(this);
        layout.addView(status);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, String extra) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine();
        // A missing extra gives null, and setText(null) leaves the field empty.
        field.setText(getIntent().getStringExtra(extra));
        layout.addView(field);
        return field;
    }

    public void play() {
        if (KheloSession.isStreamOpen()) {
            // REORDER_TO_FRONT brings the existing Game activity forward instead of opening a
            // second one.
            startActivity(new Intent(this, Game.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            return;
        }
        String h = host.getText().toString().trim();
        String a = app.getText().toString().trim();
        String p = pin.getText().toString().trim();
        if (!StreamLauncher.HOST.matcher(h).matches()) {
            host.setError("Enter the game PC's name or address");
            return;
        }
        if (!StreamLauncher.APP.matcher(a).matches()) {
            app.setError("Enter the stream's name");
            return;
        }
        // An empty PIN is allowed and is passed on as null. The pattern is checked only for
        // non-empty input.
        if (!p.isEmpty() && !StreamLauncher.PIN.matcher(p).matches()) {
            pin.setError("The PIN has four digits");
            return;
        }
        // starting turns away repeat taps while a start runs. It is set here on the UI thread and
        // reset in finally, even when the start fails.
        if (StreamLauncher.starting) return;
        StreamLauncher.starting = true;
        status.setText("Connecting to the game PC…");
        // Both values are read here, on the UI thread; slotEnd is 0 when the extra is absent.
        String settings = getIntent().getStringExtra("settings");
        long slotEnd = getIntent().getLongExtra("slotEnd", 0);
        new Thread(() -> {
            String reason;
            // Starts run one at a time under LOCK. A null reason means the start went ahead.
            synchronized (StreamLauncher.LOCK) {
                try {
                    reason = StreamLauncher.startLocked(this, h, a, settings, p.isEmpty() ? null : p, slotEnd);
                } catch (Exception e) {
                    LimeLog.warning("KheloSlot: start failed: " + e);
                    reason = "Could not connect to the game PC. Press Play again; if it keeps failing, check your internet connection.";
                } finally {
                    StreamLauncher.starting = false;
                }
            }
            // Any non-null reason from startLocked or the catch is shown as it is.
            String shown = reason != null ? reason : "Starting the stream…";
            runOnUiThread(() -> status.setText(shown));
        }, "Play").start();
    }
}
