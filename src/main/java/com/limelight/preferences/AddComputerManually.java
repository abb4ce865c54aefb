/*
 * Builds a one-field form in code. add checks the host on a background thread by requesting its
 * server info over plain HTTP. On success the host joins the hosts set in shared preferences and
 * Game$11$1 runs on the UI thread. On any error a dialog is shown and nothing is stored.
 */
package com.limelight.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.limelight.Game$11$1;
import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.utils.Dialog;

import in.kheloslot.app.R;

import java.util.HashSet;
import java.util.Set;

/** Adds a PC by host name or address, once it answers; PcView lists it. */
public class AddComputerManually extends Activity {
    public EditText hostText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        hostText = new EditText(this);
        hostText.setHint("Host name or address");
        hostText.setSingleLine();
        layout.addView(hostText);
        Button add = new Button(this);
        add.setText("Add PC");
        add.setOnClickListener(v -> add());
        layout.addView(add);
        setContentView(layout);
    }

    public void add() {
        String host = hostText.getText().toString().trim();
        // Only emptiness is checked here; any other text is tried as a host.
        if (host.isEmpty()) {
            hostText.setError(getResources().getString(R.string.addpc_empty));
            return;
        }
        new Thread(() -> {
            try {
                // With no pinned certificate and HTTPS off, this only shows that the host answers
                // an HTTP request on port 47989. The body is not parsed.
                new NvHTTP(new ComputerDetails.AddressTuple(host, 47989), 0, null, new AndroidCryptoProvider(this))
                        .getServerInfo(false);
            } catch (Exception e) {
                Dialog.displayDialog(this, host, getResources().getString(R.string.addpc_fail), false);
                return;
            }
            SharedPreferences prefs = getSharedPreferences("kheloslot", Context.MODE_PRIVATE);
            // The stored set is copied before adding to it, and a host already present is not
            // added twice.
            Set<String> hosts = new HashSet<>(prefs.getStringSet("hosts", new HashSet<>()));
            hosts.add(host);
            // apply writes to disk in the background, while the in-memory preferences already hold
            // the new set.
            prefs.edit().putStringSet("hosts", hosts).apply();
            runOnUiThread(new Game$11$1(this, (byte) 11));
        }, "Add PC").start();
    }
}
