package com.limelight;

import android.widget.Toast;

import com.limelight.utils.SpinnerDialog;

/**
 * Shows a message on the UI thread: 12 puts it on a spinner; any other id toasts it on the
 * shortcut's trampoline, which then finishes (Game$11$1 case 5).
 */
public final class AppView$5 implements Runnable {
    public final byte $r8$classId;
    public final Object this$0;
    public final String val$message;

    public AppView$5(Object target, String message, byte classId) {
        this.$r8$classId = classId;
        this.this$0 = target;
        this.val$message = message;
    }

    @Override
    public final void run() {
        if (this.$r8$classId == 12) {
            ((SpinnerDialog) this.this$0).progress.setMessage(this.val$message);
            return;
        }
        Game$11$1 finish = new Game$11$1(this, (byte) 5);
        Toast.makeText((ShortcutTrampoline) ((Game$1) ((PcView$1$1) ((Game$3) this.this$0).this$0).this$1).this$0,
                this.val$message, Toast.LENGTH_SHORT).show();
        finish.run();
    }
}
