/*
 * Shared helpers for the Robolectric tests. pc() starts one GamePc per JVM on first use and resets
 * its PIN on every call. await drives the main looper while it waits. playdeck, play and
 * gameIntent chain into the usual way a test reaches a stream: open the Playdeck screen, press
 * Play and take the Game intent.
 */
package com.limelight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.limelight.kheloslot.KheloSession;
import com.limelight.kheloslot.PlaydeckActivity;
import com.limelight.kheloslot.StreamLauncher;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.GamePc;

/** One stand-in game PC (PIN 1234; apps Desktop, Racing) for every test, and waiting on other threads. */
public final class TestSupport {
    /**
     * Kept across tests so the PC and its pairings survive between them; it is only touched inside
     * the synchronized pc().
     */
    private static GamePc pc;

    public static synchronized GamePc pc() throws Exception {
        if (pc == null) {
            // Set before the PC starts, so the app's discovery resolves to this machine.
            System.setProperty("kheloslot.mdns", "localhost");
            pc = new GamePc("1234", "Desktop", "Racing");
            pc.start();
        }
        // Reset on every call because a test may change the PIN.
        pc.pin = "1234";
        return pc;
    }

    /** Runs the main looper, its clock keeping pace, until condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the looper 10 ms and then sleeps 10 ms, so simulated time tracks wall
        // time. The condition is checked after idling, so a condition that is already true still
        // runs the looper once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** The Playdeck screen, with no stream left open by an earlier test. */
    public static PlaydeckActivity playdeck(String app, String pin, String settings, long slotEnd) {
        // Cleared so that PlaydeckActivity does not find a Game from an earlier test still
        // recorded.
        KheloSession.openGame = new WeakReference<>(null);
        return Robolectric.buildActivity(PlaydeckActivity.class, new Intent()
                .putExtra("host", "localhost").putExtra("app", app).putExtra("pin", pin)
                .putExtra("settings", settings).putExtra("slotEnd", slotEnd)).setup().get();
    }

    /** Presses Play; the intent it started, or null. */
    public static Intent play(PlaydeckActivity activity) throws InterruptedException {
        activity.play();
        // Both conditions must settle, the launcher flag clearing and the status leaving its
        // Connecting text, whether the launch succeeded or failed.
        await(() -> !StreamLauncher.starting && !activity.status.getText().toString().startsWith("Connecting"));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Pairs with the stand-in PC through the Playdeck screen and returns the Game intent it builds. */
    public static Intent gameIntent(String settings, long slotEnd) throws Exception {
        pc();
        return play(playdeck("Desktop", "1234", settings, slotEnd));
    }
}
