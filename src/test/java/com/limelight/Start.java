/*
 * Runs a launch sequence as a single test. TestSupport.pc starts the GamePc first so that
 * discovery and pairing find it. One screen is then built, optionally clicked, given simulated
 * time, followed into at most one started activity, and dumped. The dump walks the visible view
 * tree and then draws that same tree into a bitmap, so the printed text and the image show one
 * state.
 */
package com.limelight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.limelight.kheloslot.PlaydeckActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric with the stand-in game PC in this process (README: "Start").
 * -Dscreen=playdeck (default; -Dapp and -Dpin fill it) or pc; -Dclick=ID clicks that view
 * (play on the Playdeck screen); an activity it starts is opened in turn. Prints the texts on
 * screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Start {
    @Test
    public void start() throws Exception {
        TestSupport.pc();
        Activity activity = "pc".equals(System.getProperty("screen"))
                ? Robolectric.buildActivity(PcView.class).setup().get()
                : TestSupport.playdeck(System.getProperty("app", "Desktop"), System.getProperty("pin", "1234"), null,
                        System.currentTimeMillis() + 1_800_000);
        TestSupport.await(() -> activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        // A real-time pause lets work on other threads progress before any click.
        Thread.sleep(1000);
        String click = System.getProperty("click");
        Intent next = null;
        // play goes through TestSupport.play, which waits for the launch to settle and returns its
        // intent. Any other name is looked up as a view id in the app's package.
        if ("play".equals(click)) {
            next = TestSupport.play((PlaydeckActivity) activity);
        } else if (click != null) {
            activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
        }
        Activity shown = activity;
        // An await whose condition is already true idles the looper 10 ms and returns without
        // sleeping, so 300 calls advance the main looper by 3 s of simulated time.
        for (int i = 0; i < 300; i++) TestSupport.await(() -> true);
        // Only one follow-up activity is opened; anything that activity starts is not followed.
        next = next != null ? next : shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The class comes from the intent's component, and the activity is built with that
            // same intent so its extras reach it.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 300; i++) TestSupport.await(() -> true);
        }
        System.out.println("== " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        }
        System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
        View root = shown.getWindow().getDecorView();
        // Width and height come from the laid-out decor view; Robolectric's native graphics mode
        // makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so texts inside a gone layout are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
            TextView text = (TextView) view;
            // An empty field shows its hint in parentheses, and any error set on the field is
            // appended after an arrow.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(shown + (text.getError() != null ? "  <- " + text.getError() : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
