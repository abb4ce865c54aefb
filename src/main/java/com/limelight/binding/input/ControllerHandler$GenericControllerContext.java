package com.limelight.binding.input;

import com.limelight.Game$11$1;

/** The state of one physical gamepad, and its mouse emulation loop (Game$11$1 case 6). */
public final class ControllerHandler$GenericControllerContext {
    public final ControllerHandler this$0;
    public final Game$11$1 mouseEmulationLoop = new Game$11$1(this, (byte) 6);
    public boolean mouseEmulationActive;
    public short buttonFlags;
    public byte leftTrigger, rightTrigger;
    public short leftStickX, leftStickY, rightStickX, rightStickY;

    public ControllerHandler$GenericControllerContext(ControllerHandler handler) {
        this.this$0 = handler;
    }
}
