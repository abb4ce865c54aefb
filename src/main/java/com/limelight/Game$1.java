package com.limelight;

import android.app.Activity;

import com.limelight.nvstream.http.NvApp;

import java.util.List;

/** The app list poller's listener: hands each list to its owner's UI thread as a PcView$1$1. */
public final class Game$1 {
    public final Object this$0;

    public Game$1(Activity owner) {
        this.this$0 = owner;
    }

    public void onApps(List<NvApp> apps) {
        ((Activity) this$0).runOnUiThread(new PcView$1$1(this, apps));
    }
}
