package com.limelight;

import com.limelight.binding.crypto.AndroidCryptoProvider;

/** Prepares the client identity off the UI thread, then finishes PcView's start (Game$11$1 case 4). */
public final class PcView$5 implements Runnable {
    public final PcView this$0;

    public PcView$5(PcView pcView) {
        this.this$0 = pcView;
    }

    @Override
    public final void run() {
        new AndroidCryptoProvider(this$0);
        this$0.runOnUiThread(new Game$11$1(this, (byte) 4));
    }
}
