/*
 * Builds the on-screen pad in the constructor: every control is sized from the shorter screen
 * side, placed on the FrameLayout and kept in elements. Digital buttons set or clear their own bit
 * in inputContext.inputMap on press and release, while the trigger buttons and the last button get
 * a LeftTrigger$1 listener instead. Every change calls sendControllerInputContext, which queues
 * sendRunnable on the main-looper handler. sendControllerInputContextInternal passes the whole
 * inputContext to MoonBridge in one call.
 */
package com.limelight.binding.input.virtual_controller;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.limelight.Game;
import com.limelight.Game$11$1;
import com.limelight.nvstream.jni.MoonBridge;
import com.limelight.preferences.PreferenceConfiguration;

import java.util.ArrayList;

/** The on-screen controls: creates the buttons and the look pad, holds their state and sends it. */
public class VirtualController {
    /** Receives the key button's presses. */
    public interface KeySink {
        void keyboardEvent(boolean buttonDown, short keyCode);
    }

    /**
     * Every control added by add, in creation order, with the look pad first.
     */
    public final ArrayList<VirtualControllerElement> elements = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final VirtualController$ControllerInputContext inputContext = new VirtualController$ControllerInputContext();
    /**
     * Queued by sendControllerInputContext, which removes this same instance before each post, so
     * at most one is pending.
     */
    public final Game$11$1 sendRunnable = new Game$11$1(this, (byte) 9);
    public final PreferenceConfiguration prefConfig;
    public final KeySink context;
    /** 0 while playing; 1 hides the look pad's outline. */
    public int currentMode = 0;

    public VirtualController(Game game, FrameLayout layout, PreferenceConfiguration prefConfig) {
        this.prefConfig = prefConfig;
        this.context = game;
        int w = game.getResources().getDisplayMetrics().widthPixels;
        int h = game.getResources().getDisplayMetrics().heightPixels;
        // This is the unit size for all controls: an eighth of the shorter side. For example, a
        // landscape screen 1080 px high gives s = 135.
        int s = Math.min(w, h) / 8;
        // The look pad covers the whole right half, and w - w / 2 keeps odd widths whole: w = 2401
        // gives x = 1200 and width = 1201. It is added first, so later buttons draw above it and
        // receive touches before it.
        add(layout, new LookPad(this, game), w / 2, 0, w - w / 2, h);
        // Face buttons in a diamond at the lower right: triangle, square, circle, cross.
        int cx = w - 3 * s, cy = h - 3 * s;
        // The diamond's centre sits 3 s from the right and bottom edges, and each button is one s
        // cell from it. With s = 135 and h = 1080, cy = 675, so this button is at y = 540 and the
        // bottom one at 810.
        add(layout, button(game, 1, 0, (short) 0x8000, 4, null), cx, cy - s, s, s);
        add(layout, button(game, 2, 0, (short) 0x4000, 3, null), cx - s, cy, s, s);
        add(layout, button(game, 3, 0, (short) 0x2000, 2, null), cx + s, cy, s, s);
        add(layout, button(game, 4, 0, (short) 0x1000, 1, null), cx, cy + s, s, s);
        // These two sit near the top, just right of centre, on top of the look pad.
        add(layout, button(game, 5, 1, (short) 0x20, 5, null), w / 2 + s / 4, s / 4, s * 3 / 2, s);
        add(layout, button(game, 6, 1, (short) 0x10, 6, null), w / 2 + 2 * s, s / 4, s, s);
        // This button is added only when the setting is on, so elements and the view order depend
        // on it.
        if (prefConfig.showGuideButton) {
            add(layout, button(game, 7, 1, (short) 0x400, 7, null), w / 2 - s / 2, h - 5 * s / 4, s, s);
        }
        add(layout, button(game, 8, 2, (short) 0x100, 0, "L1"), s / 4, 5 * s / 2, s * 3 / 2, s);
        add(layout, button(game, 9, 2, (short) 0x200, 0, "R1"), w - 7 * s / 4, 5 * s / 2, s * 3 / 2, s);
        add(layout, button(game, 10, 3, (short) 0x40, 0, "L3"), s / 4, h - 5 * s / 4, s, s);
        add(layout, button(game, 11, 3, (short) 0x80, 0, "R3"), w - 5 * s / 4, h - 5 * s / 4, s, s);
        // The trigger buttons and the last button pass flag 0 and their own LeftTrigger$1
        // listener, so they bypass the default listener's inputMap handling.
        add(layout, button(game, 12, 4, (short) 0, 0, "L2", new LeftTrigger$1(this, (byte) 0)), s / 4, 5 * s / 4, s * 3 / 2, s);
        add(layout, button(game, 13, 4, (short) 0, 0, "R2", new LeftTrigger$1(this, (byte) 1)), w - 7 * s / 4, 5 * s / 4, s * 3 / 2, s);
        add(layout, button(game, 14, 5, (short) 0, 0, "0", new LeftTrigger$1(this, (byte) 2)), s / 4, h / 2, s, s);
    }

    /**
     * Positions the element by its top and left margins inside layout, with an explicit width and
     * height.
     */
    private void add(FrameLayout layout, VirtualControllerElement element, int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        layout.addView(element, params);
        elements.add(element);
    }

    /**
     * This is the default listener: a press ORs flag into inputMap and a release clears it. Long
     * clicks change nothing.
     */
    private DigitalButton button(Game game, int id, int layer, short flag, int glyph, String text) {
        return button(game, id, layer, flag, glyph, text, new DigitalButton.DigitalButtonListener() {
            @Override public void onClick() {
                inputContext.inputMap |= flag;
                sendControllerInputContext();
            }

            @Override public void onLongClick() {
            }

            @Override public void onRelease() {
                // The cast keeps the complement in 16 bits. For flag 0x8000 the short is negative,
                // ~flag is 0x7FFF, and only that bit is cleared.
                inputContext.inputMap &= (short) ~flag;
                sendControllerInputContext();
            }
        });
    }

    private DigitalButton button(Game game, int id, int layer, short flag, int glyph, String text,
                                 DigitalButton.DigitalButtonListener listener) {
        DigitalButton button = new DigitalButton(this, id, layer, game);
        // Glyph 0 and a null text each mean none, so a button can have a glyph, text, both or
        // neither.
        if (glyph != 0) button.setGlyph(glyph);
        if (text != null) button.setText(text);
        button.listeners.add(listener);
        return button;
    }

    /** Sends once per main-loop pass, however many changes came in it. */
    public void sendControllerInputContext() {
        // Removing the pending post first keeps one entry in the queue. The send reads
        // inputContext when it runs, so it carries every change made before then.
        handler.removeCallbacks(sendRunnable);
        handler.post(sendRunnable);
    }

    public void sendControllerInputContextInternal() {
        VirtualController$ControllerInputContext c = inputContext;
        // Each call sends the full state, not a change, so merged calls lose nothing but
        // intermediate values.
        MoonBridge.sendControllerInput(c.inputMap, c.leftTrigger, c.rightTrigger,
                c.leftStickX, c.leftStickY, c.rightStickX, c.rightStickY);
    }
}
