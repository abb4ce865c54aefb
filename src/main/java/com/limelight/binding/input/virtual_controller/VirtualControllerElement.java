/*
 * Base for every on-screen control: it routes View drawing and touch handling to the two abstract
 * hooks. Colour, stroke width and haptic feedback are derived from the owning VirtualController's
 * preferences, so subclasses only implement onElementDraw and onElementTouchEvent.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/** Base view of the on-screen controls: drawing and touches go to the element. */
public abstract class VirtualControllerElement extends View {
    public final VirtualController virtualController;
    public final int elementId;

    protected VirtualControllerElement(VirtualController controller, Context context, int elementId) {
        super(context);
        this.virtualController = controller;
        this.elementId = elementId;
        // The preference is read once, at construction, so changing it later does not reach
        // existing elements.
        setHapticFeedbackEnabled(controller.prefConfig.vibrateOsc);
    }

    /** White at the opacity setting (percent). */
    public int getDefaultColor() {
        // Integer division scales the percent to 0–255; for example, 50 gives 127.
        return Color.argb(virtualController.prefConfig.oscOpacity * 255 / 100, 255, 255, 255);
    }

    public int getDefaultStrokeWidth() {
        // Two dp rounded to whole pixels; for example, density 2.75 gives 5.5, which rounds to 6.
        return Math.round(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onElementDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onElementTouchEvent(event);
    }

    public abstract void onElementDraw(Canvas canvas);

    public abstract boolean onElementTouchEvent(MotionEvent event);
}
