/*
 * Runnable that runs one of many unrelated actions, chosen by $r8$classId, on the object held in
 * this$1; each case casts that object to the type it needs. Several cases repost this same
 * instance on a Handler to form a periodic loop: mouse emulation every 50 ms, the look pad every
 * 16 ms and the slot timer every 500 ms. Each loop ends when a checked condition fails. The last
 * case is a worker loop that keeps taking tasks from a TaskRunner until none remain. A caller must
 * pair each classId with the matching target type, or the cast throws ClassCastException.
 */
package com.limelight;

import android.app.Activity;
import android.widget.Toast;

import com.limelight.binding.input.ControllerHandler;
import com.limelight.binding.input.ControllerHandler$GenericControllerContext;
import com.limelight.binding.input.virtual_controller.DigitalButton;
import com.limelight.binding.input.virtual_controller.LookPad;
import com.limelight.binding.input.virtual_controller.VirtualController;
import com.limelight.binding.input.virtual_controller.VirtualController$ControllerInputContext;
import com.limelight.computers.ComputerManagerService$ApplistPoller;
import com.limelight.kheloslot.KheloHud;
import com.limelight.nvstream.jni.MoonBridge;
import com.limelight.preferences.AddComputerManually;
import com.limelight.ui.AdapterFragment;
import com.limelight.utils.Dialog;
import com.limelight.utils.SpinnerDialog;

import in.kheloslot.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jmdns.JmDNS;

import kotlin.text.CharsKt;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskQueue;
import okhttp3.internal.concurrent.TaskRunner;

public final class Game$11$1 implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 13 have their own cases, and any other value runs the
     * TaskRunner loop.
     */
    public final byte $r8$classId;
    /**
     * Target object; its required type depends on $r8$classId.
     */
    public final Object this$1;

    public Game$11$1(Object target, byte classId) {
        this.$r8$classId = classId;
        this.this$1 = target;
    }

    // Re-enables grid updates and wakes the app list poller so it refreshes immediately
    private void resumeGridUpdates() {
        AppView appView = ((AppView$3) this.this$1).this$0;
        appView.suspendGridUpdates = false;
        ComputerManagerService$ApplistPoller poller = appView.poller;
        if (poller != null) {
            // notify must be called while holding the pollEvent monitor, or it throws
            // IllegalMonitorStateException; it wakes one thread waiting on that object.
            synchronized (poller.pollEvent) {
                poller.pollEvent.notify();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                Game game = ((Game$5) this.this$1).this$0;
                game.setInputGrabState(true);
                return;
            case 1:
                // Reaches the AppView through two enclosing objects.
                Game$1 outer = (Game$1) ((PcView$1$1) this.this$1).this$1;
                // Skips the fragment swap while the activity is finishing or being recreated for a
                // configuration change.
                if (!((AppView) outer.this$0).isFinishing()) {
                    if (!((AppView) outer.this$0).isChangingConfigurations()) {
                        // commitAllowingStateLoss lets the commit go through even after state was
                        // saved; any IllegalStateException is printed and ignored.
                        try {
                            ((AppView) outer.this$0).getFragmentManager().beginTransaction().replace(R.id.appFragmentContainer, new AdapterFragment(0)).commitAllowingStateLoss();
                            return;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                return;
            case 2:
                AppView appView = (AppView) ((Game$3) this.this$1).this$0;
                Toast.makeText(appView, appView.getResources().getText(R.string.lost_connection), Toast.LENGTH_SHORT).show();
                appView.finish();
                return;
            case 3:
                resumeGridUpdates();
                return;
            case 4:
                PcView pcView = ((PcView$5) this.this$1).this$0;
                pcView.completeOnCreate();
                return;
            // Finishes the ShortcutTrampoline reached through four enclosing objects.
            case 5:
                ((ShortcutTrampoline) ((Game$1) ((PcView$1$1) ((Game$3) ((AppView$5) this.this$1).this$0).this$0).this$1).this$0).finish();
                return;
            case 6:
                ControllerHandler$GenericControllerContext context = (ControllerHandler$GenericControllerContext) this.this$1;
                ControllerHandler controllerHandler = context.this$0;
                // The loop runs only while mouse emulation is active. Once the flag is cleared,
                // run returns without reposting and the 50 ms cycle stops.
                if (context.mouseEmulationActive) {
                    int analogStickForScrolling = controllerHandler.prefConfig.analogStickForScrolling;
                    // Mode 2 moves the cursor with the left stick and scrolls with the right, and
                    // mode 3 swaps them. Any other value makes both sticks move the cursor.
                    if (analogStickForScrolling == 2) {
                        controllerHandler.sendEmulatedMouseMove(context.leftStickX, context.leftStickY);
                        controllerHandler.sendEmulatedMouseScroll(context.rightStickX, context.rightStickY);
                    } else if (analogStickForScrolling == 3) {
                        controllerHandler.sendEmulatedMouseMove(context.rightStickX, context.rightStickY);
                        controllerHandler.sendEmulatedMouseScroll(context.leftStickX, context.leftStickY);
                    } else {
                        controllerHandler.sendEmulatedMouseMove(context.leftStickX, context.leftStickY);
                        controllerHandler.sendEmulatedMouseMove(context.rightStickX, context.rightStickY);
                    }
                    controllerHandler.mainThreadHandler.postDelayed(this, 50L);
                    return;
                }
                return;
            case 7:
                DigitalButton digitalButton = (DigitalButton) this.this$1;
                ArrayList<DigitalButton.DigitalButtonListener> listeners = digitalButton.listeners;
                // Each listener's onLongClick is called in list order; the size is read once,
                // before the first call.
                int size = listeners.size();
                int i = 0;
                while (i < size) {
                    DigitalButton.DigitalButtonListener listener = listeners.get(i);
                    i++;
                    listener.onLongClick();
                }
                return;
            case 8:
                LookPad lookPad = (LookPad) this.this$1;
                VirtualController virtualController = lookPad.virtualController;
                // Dividing by density scales the pending movement. Both totals are cleared so each
                // tick uses only the movement gathered since the last one.
                float dx = lookPad.pendingDx / lookPad.density;
                float dy = lookPad.pendingDy / lookPad.density;
                lookPad.pendingDx = 0.0f;
                lookPad.pendingDy = 0.0f;
                // Convert the accumulated movement into a stick deflection and smooth it with the previous value
                float magnitude = (float) Math.sqrt((dy * dy) + (dx * dx));
                float targetX = 0.0f;
                float targetY = 0.0f;
                // Movement of 0.05 or less counts as none. Otherwise the deflection keeps its
                // direction and scales from 0.24 up to 1.0 at magnitude 9 or more, with Y negated
                // and cut to 75%. Example: dx 45 and dy 0 give magnitude 45, scale 1.0 and targetX
                // 1.0.
                if (magnitude > 0.05f) {
                    float scale = (0.76f * Math.min(1.0f, magnitude / 9.0f)) + 0.24f;
                    targetX = (dx / magnitude) * scale;
                    targetY = ((-dy) / magnitude) * scale * 0.75f;
                }
                // Blends 45% of the old value with 55% of the target. From rest, the example gives
                // stickX 0.55, sent as (short)(0.55 * 32766) = 18021. With no new movement, the
                // value shrinks to 0.45 of itself each tick.
                float newStickX = (lookPad.stickX * 0.45f) + (targetX * 0.55f);
                lookPad.stickX = newStickX;
                float newStickY = (lookPad.stickY * 0.45f) + (targetY * 0.55f);
                lookPad.stickY = newStickY;
                // When both axes are under 0.02 they snap to exactly zero, which lets the repost
                // check below end the loop.
                if (Math.abs(newStickX) < 0.02f && Math.abs(lookPad.stickY) < 0.02f) {
                    lookPad.stickX = 0.0f;
                    lookPad.stickY = 0.0f;
                }
                VirtualController$ControllerInputContext inputContext = virtualController.inputContext;
                inputContext.rightStickX = (short) (lookPad.stickX * 32766.0f);
                inputContext.rightStickY = (short) (32766.0f * lookPad.stickY);
                virtualController.sendControllerInputContext();
                // Reposts every 16 ms while the pad is touched or the stick is still off centre.
                if (lookPad.touching || lookPad.stickX != 0.0f || lookPad.stickY != 0.0f) {
                    virtualController.handler.postDelayed(this, 16L);
                    return;
                }
                return;
            case 9:
                ((VirtualController) this.this$1).sendControllerInputContextInternal();
                return;
            case 10:
                KheloHud kheloHud = (KheloHud) this.this$1;
                Activity activity = kheloHud.activity;
                // Once closed is set, the countdown stops without reposting.
                if (kheloHud.closed) {
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                long slotEnd = kheloHud.slotEnd;
                long remainingMillis = slotEnd - currentTimeMillis;
                // When the slot end is reached or passed, it shows a closing toast, sets closed so
                // later runs exit, and finishes the activity.
                if (remainingMillis <= 0) {
                    Toast.makeText(activity, "Your slot is over. Thanks for playing.", Toast.LENGTH_LONG).show();
                    kheloHud.closed = true;
                    activity.finish();
                    return;
                }
                // Example: 125400 ms left gives 125 s, shown as "2:05".
                long remainingSeconds = remainingMillis / 1000;
                kheloHud.timer.setText(String.format(Locale.US, "%d:%02d", remainingSeconds / 60, remainingSeconds % 60));
                // With 120000 ms or less left, the timer background switches to the ERROR colour.
                kheloHud.timerBackground.setColor(remainingMillis <= 120000 ? KheloHud.ERROR : KheloHud.PANEL);
                kheloHud.handler.postDelayed(this, 500L);
                return;
            case 11:
                AddComputerManually addComputerManually = (AddComputerManually) this.this$1;
                Toast.makeText(addComputerManually, addComputerManually.getResources().getString(R.string.addpc_success), Toast.LENGTH_LONG).show();
                if (!addComputerManually.isFinishing()) {
                    addComputerManually.finish();
                    return;
                }
                return;
            case 12:
                PcView pcViewForNetTest = (PcView) this.this$1;
                SpinnerDialog spinnerDialog = SpinnerDialog.displayDialog(pcViewForNetTest, pcViewForNetTest.getResources().getString(R.string.nettest_title_waiting), pcViewForNetTest.getResources().getString(R.string.nettest_text_waiting), false);
                // Tests connectivity to a fixed host on port 443, and the result picks the
                // message. -1 means inconclusive and 0 means success. Anything else means failure,
                // followed by the port flags it reports, one per line. The spinner stays up until
                // the call returns.
                int connectivityResult = MoonBridge.testClientConnectivity("android.conntest.moonlight-stream.org", 443, -1);
                spinnerDialog.dismiss();
                String message;
                if (connectivityResult == -1) {
                    message = pcViewForNetTest.getResources().getString(R.string.nettest_text_inconclusive);
                } else if (connectivityResult == 0) {
                    message = pcViewForNetTest.getResources().getString(R.string.nettest_text_success);
                } else {
                    message = pcViewForNetTest.getResources().getString(R.string.nettest_text_failure) + MoonBridge.stringifyPortFlags(connectivityResult, "\n");
                }
                Dialog.displayDialog(pcViewForNetTest, pcViewForNetTest.getResources().getString(R.string.nettest_title_done), message, false);
                return;
            case 13:
                // Any IOException from closing the JmDNS instance is ignored.
                try {
                    ((JmDNS) this.this$1).close();
                    return;
                } catch (IOException ignored) {
                    return;
                }
            default:
                TaskRunner taskRunner = (TaskRunner) this.this$1;
                Task task;
                // The run counter and the wait for the next task happen under the runner's lock. A
                // null task means there is nothing to run, and the worker exits.
                synchronized (taskRunner) {
                    taskRunner.runCallCount++;
                    task = taskRunner.awaitTaskToRun();
                }
                if (task == null) {
                    return;
                }
                Thread currentThread = Thread.currentThread();
                // Keeps the thread's name so the finally block can restore it after tasks have
                // renamed the thread.
                String originalName = currentThread.getName();
                try {
                    while (true) {
                        Task currentTask = task;
                        try {
                            currentThread.setName(currentTask.name);
                            Logger logger = taskRunner.logger$1;
                            TaskQueue taskQueue = currentTask.queue;
                            taskQueue.getClass();
                            // Timing is measured only when FINE logging is enabled; otherwise
                            // startNanos stays -1 and is never read.
                            boolean isLoggable = logger.isLoggable(Level.FINE);
                            long startNanos = -1;
                            if (isLoggable) {
                                startNanos = System.nanoTime();
                                CharsKt.log(logger, currentTask, taskQueue, "starting");
                            }
                            long runOnce;
                            try {
                                runOnce = currentTask.runOnce();
                            } catch (Throwable runFailure) {
                                if (isLoggable) {
                                    CharsKt.log(logger, currentTask, taskQueue, "failed a run in " + CharsKt.formatDuration(System.nanoTime() - startNanos));
                                }
                                throw runFailure;
                            }
                            if (isLoggable) {
                                CharsKt.log(logger, currentTask, taskQueue, "finished run in " + CharsKt.formatDuration(System.nanoTime() - startNanos));
                            }
                            // Reports the run result and takes the next task in one locked block.
                            synchronized (taskRunner) {
                                taskRunner.afterRun(currentTask, runOnce, true);
                                task = taskRunner.awaitTaskToRun();
                            }
                        } catch (Throwable failure) {
                            // A failed run is reported with -1 and false. An InterruptedException
                            // restores the interrupt flag and stops the worker; any other
                            // throwable is rethrown unchanged through sneakyThrow.
                            synchronized (taskRunner) {
                                taskRunner.afterRun(currentTask, -1L, false);
                            }
                            if (!(failure instanceof InterruptedException)) {
                                throw sneakyThrow(failure);
                            }
                            Thread.currentThread().interrupt();
                            return;
                        }
                        if (task == null) {
                            return;
                        }
                    }
                } finally {
                    currentThread.setName(originalName);
                }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave run, which declares none. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
