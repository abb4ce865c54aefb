package com.limelight.kheloslot;

import com.limelight.Game;

import java.lang.ref.WeakReference;

public abstract class KheloSession {
    /** The stream activity while it is open; held weakly so the Activity is not leaked. */
    public static WeakReference<Game> openGame = new WeakReference<>(null);

    /**
     * True only while the activity is still referenced and is neither finishing nor destroyed.
     */
    public static boolean isStreamOpen() {
        Game g = openGame.get();
        return g != null && !g.isFinishing() && !g.isDestroyed();
    }
}
