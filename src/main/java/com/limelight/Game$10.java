/*
 * Runnable that performs one of a few small actions picked by $r8$classId, using the stored target
 * object and integer. With 0 the target is a Game and the integer is a connection status that
 * drives the connection warning overlay. With any other value the target is SharedPreferences and
 * the integer is saved under the key LastNotifiedCrashCount.
 */
package com.limelight;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.limelight.preferences.PreferenceConfiguration;

import in.kheloslot.app.R;

public final class Game$10 implements Runnable {
    public final byte $r8$classId;
    public final Object this$0;
    public final int val$connectionStatus;

    public Game$10(Object target, int connectionStatus, byte classId) {
        this.$r8$classId = classId;
        this.this$0 = target;
        this.val$connectionStatus = connectionStatus;
    }

    @Override
    public final void run() {
        int connectionStatus = this.val$connectionStatus;
        Object target = this.this$0;
        switch (this.$r8$classId) {
            case 0:
                Game game = (Game) target;
                PreferenceConfiguration preferenceConfiguration = game.prefConfig;
                // When the user has turned warnings off, nothing changes, not even the requested
                // visibility.
                if (!preferenceConfiguration.disableWarnings) {
                    if (connectionStatus == 1) {
                        int bitrate = preferenceConfiguration.bitrate;
                        TextView textView = game.notificationOverlayView;
                        // Status 1 means a degraded link. Above 5000 the slow-connection text is
                        // shown; at 5000 or less the poor-connection text is shown.
                        if (bitrate > 5000) {
                            textView.setText(game.getResources().getString(R.string.slow_connection_msg));
                        } else {
                            textView.setText(game.getResources().getString(R.string.poor_connection_msg));
                        }
                        game.requestedNotificationOverlayVisibility = View.VISIBLE;
                    } else if (connectionStatus == 0) {
                        game.requestedNotificationOverlayVisibility = View.GONE;
                    }
                    // Status values other than 0 or 1 leave the requested visibility as it was.
                    // While overlays are hidden, the value is only recorded and the view keeps its
                    // current state.
                    if (!game.isHidingOverlays) {
                        game.notificationOverlayView.setVisibility(game.requestedNotificationOverlayVisibility);
                        return;
                    }
                    return;
                }
                return;
            // Case 1 and the default write the same preference with apply, which saves
            // asynchronously.
            case 1:
                ((SharedPreferences) target).edit().putInt("LastNotifiedCrashCount", connectionStatus).apply();
                return;
            default:
                ((SharedPreferences) target).edit().putInt("LastNotifiedCrashCount", connectionStatus).apply();
                return;
        }
    }
}
