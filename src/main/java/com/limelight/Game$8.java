/*
 * Runnable that reports a failed connection stage on the Game. It closes any open spinner every
 * time. On the first call only, it logs the stage and error code and builds an error dialog whose
 * text grows with the port and network-test details captured at construction.
 */
package com.limelight;

import android.widget.Toast;

import com.limelight.nvstream.jni.MoonBridge;
import com.limelight.utils.Dialog;
import com.limelight.utils.SpinnerDialog;

import in.kheloslot.app.R;

public final class Game$8 implements Runnable {
    public final Game this$0;
    public final String val$stage;
    public final int val$errorCode;
    public final int val$portFlags;
    public final int val$portTestResult;

    public Game$8(Game game, String stage, int errorCode, int portFlags, int portTestResult) {
        this.this$0 = game;
        this.val$stage = stage;
        this.val$errorCode = errorCode;
        this.val$portFlags = portFlags;
        this.val$portTestResult = portTestResult;
    }

    @Override
    public final void run() {
        Game game = this.this$0;
        SpinnerDialog spinnerDialog = game.spinner;
        if (spinnerDialog != null) {
            spinnerDialog.dismiss();
            game.spinner = null;
        }
        // displayedFailureDialog makes later failures skip the log and the dialog, though each
        // still clears the spinner.
        if (!game.displayedFailureDialog) {
            game.displayedFailureDialog = true;
            String stage = this.val$stage;
            int errorCode = this.val$errorCode;
            LimeLog.severe(stage + " failed: " + errorCode);
            // The decoder toast appears only when the stage name contains "video" and the stream
            // surface is valid.
            if (stage.contains("video") && game.streamView.getHolder().getSurface().isValid()) {
                Toast.makeText(game, game.getResources().getText(R.string.video_decoder_init_failed), Toast.LENGTH_LONG).show();
            }
            // Example: stage "video" with error 5 gives the error text followed by " video (error
            // 5)".
            String message = game.getResources().getString(R.string.conn_error_msg) + " " + stage + " (error " + errorCode + ")";
            int portFlags = this.val$portFlags;
            // Non-zero port flags add, after a blank line, the check-ports text and then each flag
            // on its own line.
            if (portFlags != 0) {
                StringBuilder newAppendedBuilder = Game$8$$ExternalSyntheticOutline0.newAppendedBuilder(message, "\n\n");
                newAppendedBuilder.append(game.getResources().getString(R.string.check_ports_msg));
                newAppendedBuilder.append("\n");
                newAppendedBuilder.append(MoonBridge.stringifyPortFlags(portFlags, "\n"));
                message = newAppendedBuilder.toString();
            }
            int portTestResult = this.val$portTestResult;
            // -1 and 0 stand for an inconclusive and a passed network test, as in the connectivity
            // check in Game$11$1. Any other result adds the blocked-network note.
            if (portTestResult != -1 && portTestResult != 0) {
                StringBuilder newAppendedBuilder2 = Game$8$$ExternalSyntheticOutline0.newAppendedBuilder(message, "\n\n");
                newAppendedBuilder2.append(game.getResources().getString(R.string.nettest_text_blocked));
                message = newAppendedBuilder2.toString();
            }
            Dialog.displayDialog(game, game.getResources().getString(R.string.conn_error_title), message, true);
        }
    }
}
