/*
 * Turns an on-screen digital button into one of three VirtualController actions, picked by
 * $r8$classId: 0 drives inputContext.leftTrigger, 1 drives inputContext.rightTrigger, and any
 * other value sends key code 48 through the KeySink. onClick and onRelease run the same switch as
 * a press/release pair: a press writes -1 or a key-down, and the release writes 0 or a key-up.
 */
package com.limelight.binding.input.virtual_controller;

public final class LeftTrigger$1 implements DigitalButton.DigitalButtonListener {
    public final byte $r8$classId;
    public final VirtualController val$controller;

    public LeftTrigger$1(VirtualController virtualController, byte classId) {
        this.$r8$classId = classId;
        this.val$controller = virtualController;
    }

    @Override
    public final void onClick() {
        VirtualController virtualController = this.val$controller;
        switch (this.$r8$classId) {
            case 0:
                // The field is written before sendControllerInputContext so the send carries the
                // new trigger value.
                virtualController.inputContext.leftTrigger = -1;
                virtualController.sendControllerInputContext();
                return;
            case 1:
                virtualController.inputContext.rightTrigger = -1;
                virtualController.sendControllerInputContext();
                return;
            default:
                VirtualController.KeySink keySink = virtualController.context;
                // With no KeySink attached the press is dropped, and onRelease checks the same
                // field, so no key-up is sent either.
                if (keySink != null) {
                    keySink.keyboardEvent(true, (short) 48);
                }
                return;
        }
    }

    @Override
    public final void onLongClick() {
    }

    @Override
    public final void onRelease() {
        VirtualController virtualController = this.val$controller;
        switch (this.$r8$classId) {
            case 0:
                virtualController.inputContext.leftTrigger = 0;
                virtualController.sendControllerInputContext();
                return;
            case 1:
                virtualController.inputContext.rightTrigger = 0;
                virtualController.sendControllerInputContext();
                return;
            default:
                VirtualController.KeySink keySink = virtualController.context;
                if (keySink != null) {
                    keySink.keyboardEvent(false, (short) 48);
                }
                return;
        }
    }
}
