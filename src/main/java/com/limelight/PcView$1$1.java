package com.limelight;

import com.limelight.nvstream.http.NvApp;

import java.util.List;

/**
 * An app list on the UI thread. AppView shows it (and swaps in the grid on the first, through
 * Game$11$1 case 1); ShortcutTrampoline takes it as proof the PC answers paired and opens the stream.
 */
public final class PcView$1$1 implements Runnable {
    public final Object this$1;
    public final List<NvApp> apps;

    public PcView$1$1(Game$1 listener, List<NvApp> apps) {
        this.this$1 = listener;
        this.apps = apps;
    }

    @Override
    public final void run() {
        Object owner = ((Game$1) this$1).this$0;
        if (owner instanceof AppView) {
            AppView appView = (AppView) owner;
            if (appView.suspendGridUpdates) return;
            boolean first = appView.getFragmentManager().findFragmentById(in.kheloslot.app.R.id.appFragmentContainer) == null;
            appView.apps.clear();
            appView.apps.addAll(apps);
            appView.adapter.notifyDataSetChanged();
            if (first) new Game$11$1(this, (byte) 1).run();
        } else {
            ((ShortcutTrampoline) owner).poller.stop();
            new Game$3(this).run();
        }
    }
}
