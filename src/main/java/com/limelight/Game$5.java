package com.limelight;

import android.os.Handler;
import android.view.WindowManager;

import com.limelight.utils.SpinnerDialog;
import com.limelight.utils.UiHelper;

public final class Game$5 implements Runnable {
    public final byte $r8$classId;
    public final Game this$0;

    public Game$5(Game game, byte classId) {
        this.$r8$classId = classId;
        this.this$0 = game;
    }

    @Override
    public final void run() {
        final Game game = this.this$0;
        switch (this.$r8$classId) {
            case 0:
                // Each run flips the input grab state.
                game.setInputGrabState(!game.grabbedInput);
                return;
            case 1:
                // Runs once the connection is up. It dismisses the spinner and marks the game
                // connected. It then grabs input after 500 ms, keeps the screen on and
                // hides the system UI.
                SpinnerDialog spinnerDialog = game.spinner;
                if (spinnerDialog != null) {
                    spinnerDialog.dismiss();
                    game.spinner = null;
                }
                game.connected = true;
                game.updatePipAutoEnter();
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one.
                new Handler().postDelayed(new Game$11$1(this, (byte) 0), 500L);
                game.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                UiHelper.setGameModeStatus(game, true, false);
                game.hideSystemUi(1000);
                return;
            default:
                game.finish();
                return;
        }
    }
}
