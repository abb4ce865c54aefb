/*
 * Draws an overlay onto a stream's root FrameLayout. The overlay has a top-left row holding a
 * countdown, a Controls chip and an Exit chip, plus a centered controls card that starts hidden
 * and is built from the CONTROLS table. When an end time is given, the tick Runnable runs on the
 * main looper once a second. It recomputes the time left from the wall clock, so the display stays
 * correct even if a tick runs late. When the time is up it recolors the timer, notifies the
 * activity and stops rescheduling. The dp, text, chip and row helpers build every view, so the
 * text sizes and colors come from one place.
 */
package com.limelight.kheloslot;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.limelight.Game;

import java.util.Locale;

/**
 * Overlay drawn on top of the video stream: a countdown for the slot, a controls
 * reference card and an exit button.
 */
public final class KheloHud {
    /** Translucent panel color for the chips and the timer. */
    public static final int PANEL = Color.argb(230, 23, 23, 23);

    /**
     * Background color the tick puts on the timer once the end time has passed.
     */
    public static final int ERROR = Color.rgb(229, 72, 77);
    /**
     * Main text color; MUTED on the next line is used for the table's header row and the note at
     * the bottom of the card.
     */
    public static final int TEXT = Color.rgb(242, 242, 245);
    public static final int MUTED = Color.rgb(160, 160, 172);

    /**
     * Each entry: button label, label color (0 for none), action on foot, action while driving.
     * Face buttons use the PlayStation face colors.
     */
    public static final Object[][] CONTROLS = {
            {"Left stick",           0,                   "Move",           "Steer"},
            {"Swipe / right stick",  0,                   "Look",           "Look around"},
            {"R2",                   0,                   "Fire",           "Accelerate"},
            {"L2",                   0,                   "Aim",            "Brake / reverse"},
            {"\u2715",               Color.rgb(125, 181, 255), "Sprint",         "\u2013"},
            {"\u25a1",               Color.rgb(245, 139, 232), "Jump",           "Duck"},
            {"\u25b3",               Color.rgb(63, 224, 161),  "Enter vehicle",  "Leave vehicle"},
            {"\u25cb",               Color.rgb(255, 107, 107), "Reload / melee", "Cinematic camera"},
            {"R1",                   0,                   "Take cover",     "Handbrake"},
            {"L1",                   0,                   "Weapon wheel (hold)", "Fire from vehicle"},
            {"L3",                   0,                   "Stealth",        "Horn"},
            {"R3",                   0,                   "Look behind",    "Look behind"},
            {"L3 + R3",              0,                   "Special ability", "\u2013"},
            {"D-pad up",             0,                   "Phone",          "Phone"},
            {"D-pad right",          0,                   "Talk / interact", "Headlights"},
            {"Touchpad",             0,                   "Camera (hold: menu)", "Camera (hold: menu)"},
            {"Options",              0,                   "Pause",          "Pause"},
    };

    /**
     * Supplies the Context for every view built here, and receives the expiry callback and the
     * finish call from the exit dialog.
     */
    public final Game activity;
    /**
     * End time in epoch milliseconds; a value of zero or less means no countdown, because the
     * constructor then hides the timer and never posts tick.
     */
    public final long slotEnd;
    public final TextView timer;
    public final LinearLayout controlsCard;
    /**
     * The same drawable is set as the timer's background, so tick can recolor the timer in place
     * without making a new drawable.
     */
    public final GradientDrawable timerBackground;

    /**
     * Bound to the main looper, so tick always runs on the UI thread, where the timer view may be
     * changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 1000 ms; the loop ends only when closed is true or when the end
     * time has passed.
     */
    public final Runnable tick = new Runnable() {
        @Override public void run() {
            // Setting closed to true makes any run that is already queued return without
            // reposting, which ends the loop.
            if (closed) return;
            long remaining = slotEnd - System.currentTimeMillis();
            if (remaining <= 0) {
                timer.setText("Time's up");
                timerBackground.setColor(ERROR);
                // This branch does not repost, so the loop ends right after the activity is told
                // the slot expired.
                activity.onMarksverseSlotExpired();
                return; // stop ticking
            }
            // Whole seconds, with the remainder cut off: 125,999 ms gives 125 s, shown as "02:05".
            // 6,000 s shows as "100:00", because %02d only pads and never cuts.
            long total = remaining / 1000;
            timer.setText(String.format(Locale.US, "%02d:%02d", total / 60, total % 60));
            // Amber once five minutes remain.
            if (total <= 300) timerBackground.setColor(Color.rgb(244, 160, 46));
            handler.postDelayed(this, 1000);
        }
    };
    public boolean closed = false;

    /**
     * Adds two children to root, the corner row first and the card second, so the card is drawn
     * above the corner row when both are visible.
     */
    public KheloHud(Game activity, FrameLayout root, long slotEndEpochMs) {
        this.activity = activity;
        this.slotEnd = slotEndEpochMs;

        // ── corner: countdown + controls reference ───────────────────────────────────────
        LinearLayout corner = new LinearLayout(activity);
        corner.setOrientation(LinearLayout.HORIZONTAL);
        corner.setGravity(Gravity.CENTER_VERTICAL);

        GradientDrawable background = new GradientDrawable();
        background.setColor(PANEL);
        background.setCornerRadius(dp(10));
        timerBackground = background;
        // Shows "--:--" until the first tick runs. The monospace face keeps the width steady as
        // the digits change, and the minimum width stops the chip from shrinking.
        timer = text("--:--", 15, TEXT, true);
        timer.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        timer.setBackground(timerBackground);
        timer.setPadding(dp(12), dp(6), dp(12), dp(6));
        timer.setMinWidth(dp(64));
        timer.setGravity(Gravity.CENTER);
        corner.addView(timer);

        TextView controlsChip = chip("Controls");
        // Both this chip and the card's Close chip call toggleControls, so either one hides a card
        // that is open.
        controlsChip.setOnClickListener(v -> toggleControls());
        LinearLayout.LayoutParams chipLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chipLp.setMarginStart(dp(8));
        corner.addView(controlsChip, chipLp);

        TextView exitChip = chip("Exit");
        // Leaving goes through a confirmation dialog and is never immediate.
        exitChip.setOnClickListener(v -> confirmExit());
        LinearLayout.LayoutParams exitLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        exitLp.setMarginStart(dp(8));
        corner.addView(exitChip, exitLp);

        FrameLayout.LayoutParams cornerLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        // Insets the row from the top-left corner; no margin is set on the right or bottom.
        cornerLp.setMargins(dp(14), dp(10), 0, 0);
        root.addView(corner, cornerLp);

        // ── controls card (hidden until asked) ───────────────────────────────────────────
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(Color.argb(244, 23, 23, 23));
        cardBackground.setCornerRadius(dp(16));
        card.setBackground(cardBackground);
        card.setPadding(dp(16), dp(12), dp(16), dp(12));
        // Swallow presses so the stream under a gap does not also receive them.
        card.setClickable(true);

        LinearLayout heading = new LinearLayout(activity);
        heading.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = text("Controls", 16, TEXT, true);
        // Zero width with weight 1 lets the title take all the spare width, which pushes the Close
        // chip to the far end.
        heading.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = chip("Close");
        close.setOnClickListener(v -> toggleControls());
        heading.addView(close);
        card.addView(heading);

        // Column headings, drawn in the smaller muted style; a color of 0 keeps the plain label.
        card.addView(row("Button", "On foot", "Driving", 0, true));
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Each entry must hold a String, an Integer, a String and a String in that order;
        // otherwise the casts throw ClassCastException, and a null color would throw on unboxing.
        for (Object[] entry : CONTROLS) {
            rows.addView(row((String) entry[0], (String) entry[2], (String) entry[3],
                    (Integer) entry[1], false));
        }
        // Added inside the scrolled list, so on small screens it scrolls with the rows and does
        // not hold a fixed place.
        TextView note = text("Swipe on the right side of the screen to look around. A Bluetooth "
                        + "or USB controller works too: the touch buttons hide when one is "
                        + "connected before you press Play.",
                12, MUTED, false);
        note.setPadding(0, dp(10), 0, 0);
        rows.addView(note);
        ScrollView scroller = new ScrollView(activity);
        scroller.addView(rows);
        card.addView(scroller, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        controlsCard = card;
        controlsCard.setVisibility(View.GONE);
        // Fixed at 440 dp wide and full height, less the 12 dp margins, and centered over the
        // stream.
        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(
                dp(440), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        cardLp.setMargins(dp(12), dp(12), dp(12), dp(12));
        root.addView(controlsCard, cardLp);

        if (slotEndEpochMs > 0) {
            // post runs tick on the next pass of the main looper, so the countdown replaces
            // "--:--" almost at once.
            handler.post(tick);
        } else {
            timer.setVisibility(View.GONE); // open-ended run: no clock to show
        }
    }

    private void toggleControls() {
        // Any state other than VISIBLE counts as closed, so the first press, made while the card
        // is GONE, opens it.
        boolean opening = controlsCard.getVisibility() != View.VISIBLE;
        controlsCard.setVisibility(opening ? View.VISIBLE : View.GONE);
        // Moves the card to the end of root's children, so it draws above views added to root
        // after this overlay.
        if (opening) controlsCard.bringToFront();
    }

    private void confirmExit() {
        // "Leave" finishes the activity. "Keep playing" has no listener, so it only dismisses the
        // dialog.
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Leave the game?")
                .setMessage("Your slot keeps running. You can open the game again from the "
                        + "Playdeck screen until the time is up.")
                .setPositiveButton("Leave", (d, w) -> activity.finish())
                .setNegativeButton("Keep playing", null)
                .show();
    }

    // ── view helpers ─────────────────────────────────────────────────────────────────────

    public int dp(int v) {
        // Rounds to the nearest pixel: at a density of 2.75, dp(10) is 27.5, which rounds to 28
        // px.
        return Math.round(v * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Bold 13 sp text on the same rounded panel as the timer; it is marked clickable so a press
     * stays on the chip.
     */
    public TextView chip(String label) {
        TextView chip = text(label, 13, TEXT, true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(PANEL);
        background.setCornerRadius(dp(10));
        chip.setBackground(background);
        chip.setPadding(dp(12), dp(7), dp(12), dp(7));
        chip.setClickable(true);
        return chip;
    }

    /**
     * Three columns weighted 30/35/35, each with zero width, so the columns line up in every row
     * whatever the text length.
     */
    public LinearLayout row(String btn, String left, String right, int color, boolean header) {
        LinearLayout row = new LinearLayout(activity);
        // The header row gets 8 dp of top padding against 5 dp for the other rows, which separates
        // it from the card heading.
        row.setPadding(0, dp(header ? 8 : 5), 0, dp(5));
        int textColor = header ? MUTED : TEXT;
        float sp = header ? 12f : 13f;
        TextView buttonLabel;
        // A label with a color is drawn in that color, bold and at 16 sp, ignoring the header flag
        // and sp; the cells on the right still use sp.
        if (color != 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(btn);
            ssb.setSpan(new ForegroundColorSpan(color), 0, btn.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, btn.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // text() takes only a String, so the styled text is set afterwards; passing ssb
            // through a String would drop its spans.
            buttonLabel = text("", 16, TEXT, true);
            buttonLabel.setText(ssb);
        } else {
            // Labels without a color are bold in body rows and plain in the header row.
            buttonLabel = text(btn, sp, textColor, !header);
        }
        row.addView(buttonLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 30f));
        row.addView(text(left, sp, textColor, false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 35f));
        row.addView(text(right, sp, textColor, false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 35f));
        return row;
    }

    public TextView text(String s, float sp, int color, boolean bold) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        // Uses sp units, so the text follows the user's font-size setting as well as the screen
        // density.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        if (bold) tv.setTypeface(Typeface.DEFAULT_BOLD);
        return tv;
    }
}
