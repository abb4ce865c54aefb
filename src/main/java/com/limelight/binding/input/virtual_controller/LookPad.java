/*
 * Tracks a finger on a rectangular pad and adds up how far it moves since touch-down in pendingDx
 * and pendingDy. A touch-down posts tick on the controller's handler after 16 ms, moves add to the
 * pending deltas, and lifting or cancelling clears them; detaching removes tick so it does not run
 * afterwards.
 */
package com.limelight.binding.input.virtual_controller;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.limelight.Game;
import com.limelight.Game$11$1;

public final class LookPad extends VirtualControllerElement {
    public float lastX;
    public float lastY;
    public float pendingDx;
    public float pendingDy;
    public float stickX;
    public float stickY;
    public boolean touching;
    public final Paint paint = new Paint();
    public final Game$11$1 tick = new Game$11$1(this, (byte) 8);
    public final float density;

    public LookPad(VirtualController controller, Game game) {
        super(controller, game, 17);
        this.density = game.getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onDetachedFromWindow() {
        this.virtualController.handler.removeCallbacks(this.tick);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onElementDraw(Canvas canvas) {
        // In currentMode 1 the outline is not drawn at all.
        if (this.virtualController.currentMode == 1) {
            return;
        }
        Paint paint = this.paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getDefaultStrokeWidth());
        paint.setColor(getDefaultColor());
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), paint);
    }

    @Override
    public final boolean onElementTouchEvent(MotionEvent event) {
        Handler handler = this.virtualController.handler;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.touching = true;
            this.lastX = event.getX();
            this.lastY = event.getY();
            this.pendingDx = 0.0f;
            this.pendingDy = 0.0f;
            // Removing first keeps a repeated touch-down from queuing a second copy of tick.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 16L);
            return true;
        }
        if (action != MotionEvent.ACTION_UP) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_CANCEL) {
                    // Other actions, such as extra pointers going down, are consumed without
                    // changing any state.
                    return true;
                }
            } else {
                // Deltas add up between reads, e.g. lastX 100 followed by moves to 110 and 125
                // gives pendingDx 25; lastX moves forward so each event adds only its own step.
                this.pendingDx += event.getX() - this.lastX;
                this.pendingDy += event.getY() - this.lastY;
                this.lastX = event.getX();
                this.lastY = event.getY();
                return true;
            }
        }
        this.touching = false;
        this.pendingDx = 0.0f;
        this.pendingDy = 0.0f;
        return true;
    }
}
