/*
 * Robolectric tests that on-screen controls and gamepad events become the controller, key, mouse
 * and scroll lines the GamePc receives. startGame empties pc.received after the launch, so only
 * the test's own input shows. expect waits for one exact line and then empties the list again, so
 * each expect sees only lines sent after the previous one. The helpers build single-pointer
 * touches, gamepad key events and joystick motion with both sticks.
 */
package com.limelight;

import static com.limelight.TestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.limelight.binding.input.virtual_controller.DigitalButton;
import com.limelight.binding.input.virtual_controller.LookPad;
import com.limelight.binding.input.virtual_controller.VirtualControllerElement;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GamePc;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
    GamePc pc;
    Game game;

    void startGame() throws Exception {
        pc = TestSupport.pc();
        game = GameTest.start(TestSupport.gameIntent(null, 0));
        pc.received.clear();
    }

    void touch(View view, int action, float x, float y) {
        // Sends one pointer at x, y relative to the view, straight to that view's
        // dispatchTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void expect(String line) throws InterruptedException {
        await(() -> pc.received.contains(line));
        pc.received.clear();
    }

    /**
     * Finds the virtual controller element with this id. Returns null if there is none, and throws
     * ClassCastException if the element is not a DigitalButton.
     */
    DigitalButton button(int id) {
        for (VirtualControllerElement element : game.virtualController.elements) {
            if (element.elementId == id) return (DigitalButton) element;
        }
        return null;
    }

    @Test
    public void touchControlsReachThePc() throws Exception {
        startGame();
        DigitalButton cross = button(4), circle = button(3);
        assertTrue(cross.glyph == 1 && circle.glyph == 2 && button(7).glyph == 7);
        touch(cross, MotionEvent.ACTION_DOWN, 5, 5);
        expect("controller 1000 0 0 0 0 0 0");
        // Sliding onto circle, on the same layer, presses it too.
        touch(cross, MotionEvent.ACTION_MOVE, circle.getX() - cross.getX() + 5, circle.getY() - cross.getY() + 5);
        expect("controller 3000 0 0 0 0 0 0");
        // Lifting the finger releases both buttons, so every field returns to 0.
        touch(cross, MotionEvent.ACTION_UP, circle.getX() - cross.getX() + 5, 5);
        expect("controller 0 0 0 0 0 0 0");

        touch(button(12), MotionEvent.ACTION_DOWN, 5, 5);
        // Button 12 reports 255 in the second field and leaves the button field at 0.
        expect("controller 0 255 0 0 0 0 0");
        touch(button(12), MotionEvent.ACTION_UP, 5, 5);
        expect("controller 0 0 0 0 0 0 0");
        touch(button(14), MotionEvent.ACTION_DOWN, 5, 5);
        // Button 14 sends a keyboard key line instead of controller state.
        expect("key 48 down");

        LookPad pad = (LookPad) game.virtualController.elements.get(0);
        // A 30 px horizontal drag on the LookPad must produce a positive sixth field. The regex
        // accepts any positive value, since the exact number depends on the pad's scaling.
        touch(pad, MotionEvent.ACTION_DOWN, 10, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 40, 100);
        await(() -> pc.received.stream().anyMatch(l -> l.matches("controller 0 0 0 0 0 [1-9]\\d* 0")));
        touch(pad, MotionEvent.ACTION_UP, 40, 100);
        expect("controller 0 0 0 0 0 0 0");
        // Release zeroes the field and clears touching.
        assertFalse(pad.touching);
    }

    /**
     * downTime and eventTime set how long the key counts as held: 0 to 1500 gives a 1.5 s press.
     * Device 1 with the gamepad source makes the event look like it comes from a controller.
     */
    KeyEvent key(int action, int code, long downTime, long eventTime) {
        return new KeyEvent(downTime, eventTime, action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * Builds one joystick pointer that carries both sticks: X and Y for the left stick, Z and RZ
     * for the right.
     */
    MotionEvent sticks(float x, float y, float z, float rz) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_Z, z);
        coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void gamepadReachesThePcAndEmulatesTheMouse() throws Exception {
        startGame();
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0)));
        expect("controller 1000 0 0 0 0 0 0");
        assertTrue(game.onGenericMotionEvent(sticks(1, 0, 0, 0)));
        // The left stick fully right gives 32766 in the fourth field, while A stays held in the
        // first.
        expect("controller 1000 0 0 32766 0 0 0");

        // Start held for 1.5 s: mouse emulation; the left stick moves, the right one scrolls.
        game.onKeyUp(KeyEvent.KEYCODE_BUTTON_START, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START, 0, 1500));
        assertTrue(game.controllerHandler.context.mouseEmulationActive);
        // Left X of 1 moves the mouse by 15 and right RZ of -1 scrolls by 7. This matches the
        // default analogStickForScrolling of 2.
        game.onGenericMotionEvent(sticks(1, 0, 0, -1));
        expect("mouse 15 0");
        expect("scroll 7");
        // A second 1.5 s Start press turns mouse emulation off again.
        game.onKeyUp(KeyEvent.KEYCODE_BUTTON_START, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START, 0, 1500));
        assertFalse(game.controllerHandler.context.mouseEmulationActive);
        pc.received.clear();
        // 200 ms of looper time plus 100 ms of real time give any leftover repeating mouse
        // movement a chance to arrive; none may.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(100);
        assertTrue(pc.received.stream().noneMatch(l -> l.startsWith("mouse")));
    }
}
