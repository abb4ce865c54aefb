/*
 * Draws a round on-screen controller button and turns touches on it into click, release and
 * delayed long-press events for its registered listeners. A press fires onClickCallback, which
 * notifies listeners and schedules longClickRunnable on the controller's handler; releasing
 * cancels that runnable. While a finger moves, checkMovementForAllButtons lets it slide onto other
 * DigitalButtons on the same layer, pressing and releasing them and recording the source in their
 * movingButton field. Drawing shows a glyph if one is set, else an icon, else text, using the
 * Paint, RectF and Path held in PsStyle.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.limelight.Game$11$1;

import java.util.ArrayList;

public class DigitalButton extends VirtualControllerElement {
    public interface DigitalButtonListener {
        void onClick();

        void onLongClick();

        void onRelease();
    }

    /**
     * Buttons only press one another by sliding when this value matches; the int passed to the
     * constructor is narrowed to a byte.
     */
    public final byte layer;
    /**
     * Delay in milliseconds before the runnable posted by onClickCallback runs.
     */
    public final short timerLongClickTimeout = 3000;
    public final ArrayList < DigitalButtonListener > listeners = new ArrayList < > ();
    public final Game$11$1 longClickRunnable;
    public String text = "";
    /**
     * -1 means no drawable resource, so text is drawn instead.
     */
    public int icon = -1;
    /**
     * 0 means no glyph; values 1 to 7 pick a shape in onElementDraw.
     */
    public int glyph = 0;
    /**
     * The button whose slide pressed this one; only that button may keep it pressed or release it
     * while it is set.
     */
    public DigitalButton movingButton = null;

    public DigitalButton(VirtualController controller, int id, int layer, Context context) {
        super(controller, context, id);
        this.longClickRunnable = new Game$11$1(this, (byte) 7);
        this.layer = (byte) layer;
    }

    /**
     * Takes a point in the parent's coordinates and copies this button's pressed state onto the
     * same-layer button under it. For a button at x=100, width 100, y=50, height 60, the point
     * (150, 80) is inside because 100<150<200 and 50<80<110. An owned button this one no longer
     * covers is released.
     */
    public final void checkMovementForAllButtons(float containerX, float containerY) {
        for (VirtualControllerElement element: virtualController.elements) {
            if (element != this && element instanceof DigitalButton) {
                DigitalButton button = (DigitalButton) element;
                if (layer != button.layer)
                    continue;

                // The state before any change, so callbacks fire only when the state actually
                // flips.
                boolean buttonState = button.isPressed();
                if ((button.movingButton == null || this == button.movingButton) &&
                        (button.getX() < containerX && button.getX() + button.getWidth() > containerX &&
                        button.getY() < containerY && (button.getY() + button.getHeight()) > containerY)) {
                    if (button.isPressed() != isPressed())
                        button.setPressed(isPressed());
                } else if (this == button.movingButton)
                    button.setPressed(false);

                // Taking ownership on press stops a second sliding button from claiming it;
                // clearing it on release frees it again.
                if (buttonState != button.isPressed()) {
                    if (button.isPressed()) {
                        button.movingButton = this;
                        button.onClickCallback();
                    } else {
                        button.movingButton = null;
                        button.onReleaseCallback();
                    }
                    button.invalidate();
                }
            }
        }
    }

    public final void onClickCallback() {
        Handler handler = virtualController.handler;
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        for (DigitalButtonListener listener: listeners)
            listener.onClick();
        // Removing first keeps only one pending long-press run, so each new press restarts the
        // 3000 ms wait.
        handler.removeCallbacks(longClickRunnable);
        handler.postDelayed(longClickRunnable, timerLongClickTimeout);
    }

    @Override
    public final void onElementDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        final Paint paint = PsStyle.paint;
        final RectF trackRect = PsStyle.rect;
        final int strokeColor = getDefaultColor();
        final int alpha = Color.alpha(strokeColor);
        final boolean active = isPressed();
        // With a default width of 4 this gives 3; with 2 it gives 1.5, raised to the 2 minimum.
        final float strokeWidth = Math.max(2.0f, getDefaultStrokeWidth() * 0.75f);
        final float size = Math.min(getWidth(), getHeight());
        // Insetting by the stroke keeps the outline inside the view; a 100x60 view with stroke 3
        // gives a 94x54 rectangle.
        trackRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        // Half the shorter side rounds the ends fully; 54/2 = 27 in the example above, so square
        // views draw a circle.
        final float radius = Math.min(trackRect.width(), trackRect.height()) / 2f;
        // Accent tint per glyph (1 = cross, 2 = circle, 3 = square, 4 = triangle)
        final int activeTint = glyph == 1 ? 0x7DB5FF
                : glyph == 2 ? 0xFF6B6B
                : glyph == 3 ? 0xF58BE8
                : glyph == 4 ? 0x3FE0A1
                : 0xE4E4EC;

        paint.setStyle(Paint.Style.FILL);
        // With a full-alpha default color, the pressed fill alpha is 140 and the idle one 107.
        paint.setColor(active
                ? PsStyle.withAlpha(activeTint, (int) (alpha * 0.55f))
                : PsStyle.withAlpha(0x101014, (int) (alpha * 0.42f)));
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        if (PsStyle.isConfigColor(strokeColor))
            paint.setColor(strokeColor);
        else
            paint.setColor(PsStyle.withAlpha(active ? 0xFFFFFF : 0xE4E4EC,
                    (int) (alpha * (active ? 1.0f : 0.6f))));
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        if (glyph != 0) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // For a 100-pixel view, s is 42, r is 21 and the glyph stroke is 8.4.
            float s = size * 0.42f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(s * 0.20f);
            int glyphColor = active ? 0xFFFFFF : activeTint;
            paint.setColor(PsStyle.withAlpha(glyphColor, alpha));
            float r = s * 0.5f;
            switch (glyph) {
                case 4: {
                    Path path = PsStyle.path;
                    path.reset();
                    path.moveTo(cx, cy - r);
                    path.lineTo(cx + r, cy + r * 0.74f);
                    path.lineTo(cx - r, cy + r * 0.74f);
                    path.close();
                    canvas.drawPath(path, paint);
                    break;
                }
                case 3: {
                    float half = r * 0.82f;
                    canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
                    break;
                }
                case 1: {
                    float half = r * 0.82f;
                    canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
                    canvas.drawLine(cx + half, cy - half, cx - half, cy + half, paint);
                    break;
                }
                case 2:
                    canvas.drawCircle(cx, cy, r * 0.95f, paint);
                    break;
                case 5: {
                    paint.setStrokeWidth(s * 0.12f);
                    float hw = r * 1.5f;
                    float hh = r * 0.7f;
                    // Reuses the shared rectangle after the outline is drawn; its next use sets it
                    // again before drawing.
                    trackRect.set(cx - hw, cy - hh, cx + hw, cy + hh);
                    float rr = r * 0.35f;
                    canvas.drawRoundRect(trackRect, rr, rr, paint);
                    break;
                }
                case 6: {
                    paint.setStrokeWidth(s * 0.13f);
                    for (int bar = -1; bar <= 1; bar++) {
                        float y = cy + bar * r * 0.55f;
                        canvas.drawLine(cx - r * 0.8f, y, cx + r * 0.8f, y, paint);
                    }
                    break;
                }
                case 7: {
                    paint.setStrokeWidth(s * 0.13f);
                    canvas.drawLine(cx, cy + r * 0.2f, cx, cy - r * 0.8f, paint);
                    canvas.drawLine(cx - r * 0.55f, cy + r * 0.35f, cx - r * 0.95f, cy - r * 0.45f, paint);
                    canvas.drawLine(cx + r * 0.55f, cy + r * 0.35f, cx + r * 0.95f, cy - r * 0.45f, paint);
                    break;
                }
            }
            // The Paint is shared, so the round cap is put back to BUTT for later draws.
            paint.setStrokeCap(Paint.Cap.BUTT);
        } else if (icon != -1) {
            Drawable drawable = getResources().getDrawable(icon);
            drawable.setBounds(5, 5, getWidth() - 5, getHeight() - 5);
            drawable.draw(canvas);
        } else {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            paint.setTextSize(size * 0.42f);
            paint.setColor(PsStyle.withAlpha(active ? 0xFFFFFF : 0xE4E4EC, alpha));
            // Ascent is negative, so subtracting the midpoint of ascent and descent lowers the
            // baseline until the text is vertically centred on cy.
            float centerOffset = (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, cx, cy - centerOffset, paint);
            paint.setFakeBoldText(false);
        }
    }

    @Override
    public final boolean onElementTouchEvent(MotionEvent event) {
        // Always returns true, so this view keeps receiving the rest of the gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A direct touch is not owned by any sliding button.
                movingButton = null;
                setPressed(true);
                onClickCallback();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Adding the view's position turns the touch point into the parent's coordinates,
                // which is what other buttons' getX and getY use.
                float containerX = super.getX() + event.getX();
                float containerY = super.getY() + event.getY();
                checkMovementForAllButtons(containerX, containerY);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float containerX = super.getX() + event.getX();
                float containerY = super.getY() + event.getY();

                // Unpressed before the sweep, so a button under the finger copies the false state
                // and is released too.
                setPressed(false);
                onReleaseCallback();
                checkMovementForAllButtons(containerX, containerY);
                invalidate();
                break;
            }
        }

        return true;
    }

    public final void onReleaseCallback() {
        for (DigitalButtonListener listener: listeners)
            listener.onRelease();
        // Cancels the runnable posted by onClickCallback, so a release inside 3000 ms stops it
        // from running.
        virtualController.handler.removeCallbacks(longClickRunnable);
    }

    /**
     * Redraws at once, since the glyph takes priority over icon and text in onElementDraw.
     */
    public void setGlyph(int glyph) {
        this.glyph = glyph;
        invalidate();
    }

    /**
     * Only shown when glyph is 0.
     */
    public void setIcon(int icon) {
        this.icon = icon;
        invalidate();
    }

    /**
     * Only shown when glyph is 0 and icon is -1.
     */
    public void setText(String text)
    {
        this.text = text;
        invalidate();
    }
}
