package com.limelight;

import android.app.Activity;
import android.os.Bundle;

import com.limelight.computers.ComputerManagerService$ApplistPoller;
import com.limelight.utils.Dialog;

import in.kheloslot.app.R;

/** A shortcut's way in (extras Host, AppId, AppName): opens the stream once the PC answers paired. */
public class ShortcutTrampoline extends Activity {
    public ComputerManagerService$ApplistPoller poller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        poller = new ComputerManagerService$ApplistPoller(this, getIntent().getStringExtra("Host"), new Game$1(this),
                () -> Dialog.displayDialog(this, getResources().getString(R.string.conn_error_title),
                        getResources().getString(R.string.shortcut_pc_unavailable), true));
        new Thread(poller, "Shortcut check").start();
    }

    @Override
    protected void onDestroy() {
        poller.stop();
        super.onDestroy();
    }
}
