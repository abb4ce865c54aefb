/*
 * Reports the streaming state to Android's GameManager so the system can treat the session as
 * gameplay; below API 33 it does nothing.
 */
package com.limelight.utils;

import android.app.GameManager;
import android.app.GameState;
import android.content.Context;
import android.os.Build;

public abstract class UiHelper {
    /** Tells the system whether a game is being played, and whether it may be interrupted. */
    public static void setGameModeStatus(Context context, boolean streaming, boolean interruptible) {
        if (Build.VERSION.SDK_INT >= 33) {
            GameManager gameManager = context.getSystemService(GameManager.class);
            if (gameManager != null) {
                // When not streaming the mode is MODE_NONE; when streaming it is the interruptible
                // or the uninterruptible gameplay mode. The first argument marks the game as not
                // loading.
                gameManager.setGameState(new GameState(false, !streaming ? GameState.MODE_NONE
                        : interruptible ? GameState.MODE_GAMEPLAY_INTERRUPTIBLE : GameState.MODE_GAMEPLAY_UNINTERRUPTIBLE));
            }
        }
    }
}
