/*
 * Wraps a ProgressDialog whose creation and dismissal are both posted to the UI thread. A caller
 * on a worker thread gets the wrapper back at once, while the dialog itself appears later.
 */
package com.limelight.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/** A progress dialog that any thread may show, retitle (through AppView$5) or dismiss. */
public class SpinnerDialog {
    public final Activity activity;
    public ProgressDialog progress;

    private SpinnerDialog(Activity activity) {
        this.activity = activity;
    }

    /** finish: cancelling the dialog finishes the activity. */
    public static SpinnerDialog displayDialog(Activity activity, String title, String message, boolean finish) {
        SpinnerDialog dialog = new SpinnerDialog(activity);
        activity.runOnUiThread(() -> {
            dialog.progress = new ProgressDialog(activity);
            dialog.progress.setTitle(title);
            dialog.progress.setMessage(message);
            // Cancelling is possible only when finish is true. So the cancel listener, which is
            // set in every case and finishes the activity, can only fire for those dialogs.
            dialog.progress.setCancelable(finish);
            dialog.progress.setOnCancelListener(d -> activity.finish());
            dialog.progress.show();
        });
        return dialog;
    }

    public void dismiss() {
        // The progress field is assigned inside the runnable posted by displayDialog, so this must
        // run after that runnable has run.
        activity.runOnUiThread(() -> progress.dismiss());
    }
}
