package com.limelight;

import android.widget.Toast;

import com.limelight.utils.SpinnerDialog;

import in.kheloslot.app.R;

public final class Game$6 implements Runnable {
    public final byte $r8$classId;
    public final Game this$0;
    public final String val$stage;

    public Game$6(Game game, String stage, byte classId) {
        this.$r8$classId = classId;
        this.this$0 = game;
        this.val$stage = stage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte classId = this.$r8$classId;
        String str = this.val$stage;
        Game game = this.this$0;
        switch (classId) {
            case 0:
                // The stage update is dropped when no spinner is showing. Otherwise the text
                // becomes the starting message, a space, then the stage, and is posted to the
                // spinner's activity UI thread.
                SpinnerDialog spinnerDialog = game.spinner;
                if (spinnerDialog != null) {
                    String message = game.getResources().getString(R.string.conn_starting) + " " + str;
                    spinnerDialog.activity.runOnUiThread(new AppView$5(spinnerDialog, message, (byte) 12));
                    return;
                }
                return;
            case 1:
                // Cases 1 and 2 both show the text as a long toast.
                Toast.makeText(game, str, 1).show();
                return;
            case 2:
                Toast.makeText(game, str, 1).show();
                return;
            default:
                // Any other classId replaces the performance overlay text.
                game.performanceOverlayView.setText(str);
                return;
        }
    }
}
