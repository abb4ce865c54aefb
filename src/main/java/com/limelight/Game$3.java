package com.limelight;

import com.limelight.nvstream.http.NvApp;

/**
 * For AppView: its poll failed, so it ends with the lost-connection toast (Game$11$1 case 2).
 * For ShortcutTrampoline (this$0 the PcView$1$1 that proved the PC answers): opens the stream.
 */
public final class Game$3 implements Runnable {
    public final Object this$0;

    public Game$3(Object owner) {
        this.this$0 = owner;
    }

    @Override
    public final void run() {
        if (this$0 instanceof AppView) {
            ((AppView) this$0).runOnUiThread(new Game$11$1(this, (byte) 2));
            return;
        }
        ShortcutTrampoline trampoline = (ShortcutTrampoline) ((Game$1) ((PcView$1$1) this$0).this$1).this$0;
        NvApp app = new NvApp(trampoline.getIntent().getStringExtra("AppName"), trampoline.getIntent().getIntExtra("AppId", 0));
        trampoline.startActivity(AppView.gameIntent(trampoline, trampoline.getIntent().getStringExtra("Host"), app));
        new AppView$5(this, app.appName, (byte) 5).run();
    }
}
