package com.limelight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.nvstream.http.PairingManager;
import com.limelight.preferences.AddComputerManually;
import com.limelight.utils.Dialog;

import in.kheloslot.app.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/** The PC list: saved PCs and those found over mDNS; add a PC, test the network, pair, open the app list. */
public class PcView extends Activity {
    public static final String MDNS_TYPE = "_nvstream._tcp.local.";

    public final ArrayList<String> hosts = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public volatile JmDNS jmdns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, hosts);
        new Thread(new PcView$5(this), "Client identity").start();
    }

    public void completeOnCreate() {
        setContentView(R.layout.activity_pc_view);
        ListView list = findViewById(R.id.pcListView);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(hosts.get(position)));
        findViewById(R.id.addPcButton).setOnClickListener(v -> startActivity(new Intent(this, AddComputerManually.class)));
        findViewById(R.id.netTestButton).setOnClickListener(v -> new Thread(new Game$11$1(this, (byte) 12)).start());
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (String host : getSharedPreferences("kheloslot", Context.MODE_PRIVATE).getStringSet("hosts", new HashSet<>())) {
            addHost(host);
        }
        new Thread(() -> {
            try {
                // The setting kheloslot.mdns names the interface's address; the default lets JmDNS choose.
                String bind = System.getProperty("kheloslot.mdns");
                JmDNS dns = JmDNS.create(bind != null ? InetAddress.getByName(bind) : null);
                dns.addServiceListener(MDNS_TYPE, new ServiceListener() {
                    @Override public void serviceAdded(ServiceEvent event) {
                        event.getDNS().requestServiceInfo(event.getType(), event.getName());
                    }

                    @Override public void serviceRemoved(ServiceEvent event) {
                    }

                    @Override public void serviceResolved(ServiceEvent event) {
                        for (Inet4Address address : event.getInfo().getInet4Addresses()) addHost(address.getHostAddress());
                    }
                });
                jmdns = dns;
            } catch (Exception e) {
                LimeLog.warning("mDNS unavailable: " + e);
            }
        }, "mDNS").start();
    }

    @Override
    protected void onPause() {
        if (jmdns != null) new Thread(new Game$11$1(jmdns, (byte) 13)).start();
        jmdns = null;
        super.onPause();
    }

    public void addHost(String host) {
        runOnUiThread(() -> {
            if (!hosts.contains(host)) {
                hosts.add(host);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Opens the PC's app list, pairing first with a PIN when no certificate is stored for it. */
    public void open(String host) {
        SharedPreferences prefs = getSharedPreferences("kheloslot", Context.MODE_PRIVATE);
        if (prefs.contains("cert." + host)) {
            startActivity(new Intent(this, AppView.class).putExtra("Host", host));
            return;
        }
        EditText pin = new EditText(this);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setTitle(R.string.pair_pin_title)
                .setView(pin)
                .setPositiveButton(android.R.string.ok, (d, w) -> new Thread(() -> {
                    PairingManager.PairState state;
                    try {
                        NvHTTP http = new NvHTTP(new ComputerDetails.AddressTuple(host, 47989), 0, null, new AndroidCryptoProvider(this));
                        state = http.pm.pair(http.getServerInfo(true), pin.getText().toString());
                        if (state == PairingManager.PairState.PAIRED) {
                            prefs.edit().putString("cert." + host, Base64.encodeToString(http.pm.serverCert.getEncoded(), Base64.NO_WRAP)).apply();
                            runOnUiThread(() -> open(host));
                            return;
                        }
                    } catch (Exception e) {
                        LimeLog.warning("Pairing failed: " + e);
                        state = PairingManager.PairState.FAILED;
                    }
                    Dialog.displayDialog(this, host, "Pairing failed: " + state, false);
                }, "Pair").start())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
