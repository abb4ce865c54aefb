/*
 * Plain mutable holder of the pad's button bits, trigger values and stick axes, read whenever the
 * controller sends.
 */
package com.limelight.binding.input.virtual_controller;

/** The on-screen controller's state as the PC receives it. */
public final class VirtualController$ControllerInputContext {
    public short inputMap;
    public byte leftTrigger, rightTrigger;
    public short leftStickX, leftStickY, rightStickX, rightStickY;
}
