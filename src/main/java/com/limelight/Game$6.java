/*
 * Runnable that uses one captured string in the way $r8$classId picks. 0 adds it to the
 * connection-starting text in the spinner, 1 and 2 show it as a long toast, and any other value
 * puts it in the performance overlay.
 */
package com.limelight;

import android.widget.Toast;

import com.limelight.utils.SpinnerDialog;

import in.kheloslot.app.R;

public final class Game$6 implements Runnable {
    public final byte $r8$classId;
    public final Game this$0;
    public final String val$text;

    public Game$6(Game game, String text, byte classId) {
        this.$r8$classId = classId;
        this.this$0 = game;
        this.val$text = text;
    }

    @Override
    public final void run() {
        String text = this.val$text;
        Game game = this.this$0;
        switch (this.$r8$classId) {
            case 0:
                SpinnerDialog spinnerDialog = game.spinner;
                // With no spinner the text is dropped. The update is posted to the spinner's
                // activity UI thread rather than applied here.
                if (spinnerDialog != null) {
                    String message = game.getResources().getString(R.string.conn_starting) + " " + text;
                    spinnerDialog.activity.runOnUiThread(new AppView$5(spinnerDialog, message, (byte) 12));
                    return;
                }
                return;
            case 1:
                Toast.makeText(game, text, Toast.LENGTH_LONG).show();
                return;
            case 2:
                Toast.makeText(game, text, Toast.LENGTH_LONG).show();
                return;
            default:
                game.performanceOverlayView.setText(text);
                return;
        }
    }
}
