package com.limelight.binding.input.virtual_controller;

/**
 * One listener class serves three buttons. $r8$classId picks which: 0 is the left trigger, 1 the
 * right trigger, and any other value a keyboard key.
 */
public final class LeftTrigger$1 implements DigitalButton.DigitalButtonListener {
    public final /* synthetic */ byte $r8$classId;
    public final /* synthetic */ VirtualController val$controller;

    public /* synthetic */ LeftTrigger$1(VirtualController virtualController, byte b) {
        this.$r8$classId = b;
        this.val$controller = virtualController;
    }

    @Override // com.limelight.binding.input.virtual_controller.DigitalButton.DigitalButtonListener
    public final void onClick() {
        byte b = this.$r8$classId;
        VirtualController virtualController = this.val$controller;
        // A press sets the trigger to -1 and a release sets it back to 0. Each change sends the
        // whole input context at once.
        switch (b) {
            case 0:
                virtualController.inputContext.leftTrigger = -1;
                virtualController.sendControllerInputContext();
                return;
            case 1:
                virtualController.inputContext.rightTrigger = -1;
                virtualController.sendControllerInputContext();
                return;
            default:
                VirtualController.KeySink keySink = virtualController.context;
                // With no key sink the press is dropped, and so is the matching release, so no key
                // is left held.
                if (keySink != null) {
                    keySink.keyboardEvent(true, (short) 48);
                }
                return;
        }
    }

    /**
     * A long press adds nothing; the value set by onClick stays until onRelease.
     */
    @Override // com.limelight.binding.input.virtual_controller.DigitalButton.DigitalButtonListener
    public final void onLongClick() {
    }

    @Override // com.limelight.binding.input.virtual_controller.DigitalButton.DigitalButtonListener
    public final void onRelease() {
        byte b = this.$r8$classId;
        VirtualController virtualController = this.val$controller;
        switch (b) {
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
