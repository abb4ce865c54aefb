/*
 * Shows a simple OK alert on the UI thread, and can end the activity once the alert is closed.
 */
package com.limelight.utils;

import android.app.Activity;
import android.app.AlertDialog;

public abstract class Dialog {
    /** Shows an OK dialog from any thread; endAfterDismiss finishes the activity when it closes. */
    public static void displayDialog(Activity activity, String title, String message, boolean endAfterDismiss) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(d -> {
                    // This runs on any dismissal. That includes the OK button, whose null listener
                    // only closes the dialog, so pressing OK ends the activity when asked.
                    if (endAfterDismiss) activity.finish();
                })
                .show());
    }
}
