package com.limelight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.limelight.computers.ComputerManagerService$ApplistPoller;
import com.limelight.computers.IdentityManager;
import com.limelight.nvstream.http.NvApp;

import in.kheloslot.app.R;

import java.util.ArrayList;

/** A paired PC's apps (extra Host), polled over HTTPS; a tap opens the stream, the context menu makes a shortcut. */
public class AppView extends Activity {
    public final ArrayList<NvApp> apps = new ArrayList<>();
    public final AppView$3 gridListener = new AppView$3(this);
    public ArrayAdapter<NvApp> adapter;
    public ComputerManagerService$ApplistPoller poller;
    public boolean suspendGridUpdates;
    public String host;

    /** The intent that opens the stream of app on host, with the certificate stored when pairing. */
    public static Intent gameIntent(Context context, String host, NvApp app) {
        return new Intent(context, Game.class)
                .putExtra("Host", host)
                .putExtra("Port", 47989)
                .putExtra("AppName", app.appName)
                .putExtra("AppId", app.appId)
                .putExtra("UniqueId", new IdentityManager(context).uniqueId)
                .putExtra("ServerCert", Base64.decode(context.getSharedPreferences("kheloslot", Context.MODE_PRIVATE)
                        .getString("cert." + host, ""), Base64.NO_WRAP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_view);
        host = getIntent().getStringExtra("Host");
        setTitle(host);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, apps);
        poller = new ComputerManagerService$ApplistPoller(this, host, new Game$1(this), new Game$3(this));
        new Thread(poller, "App list").start();
    }

    @Override
    protected void onDestroy() {
        poller.stop();
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        suspendGridUpdates = true;
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.create_shortcut);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        NvApp app = apps.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        Intent intent = new Intent(this, ShortcutTrampoline.class).setAction(Intent.ACTION_VIEW)
                .putExtra("Host", host).putExtra("AppId", app.appId).putExtra("AppName", app.appName);
        getSystemService(ShortcutManager.class).requestPinShortcut(new ShortcutInfo.Builder(this, host + "/" + app.appId)
                .setShortLabel(app.appName).setIntent(intent).build(), null);
        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        new Game$11$1(gridListener, (byte) 3).run();
    }
}
