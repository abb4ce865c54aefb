package com.limelight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.GamePc;

/** One stand-in game PC (PIN 1234; apps Desktop, Racing) for every test, and waiting on other threads. */
public final class TestSupport {
    private static GamePc pc;

    public static synchronized GamePc pc() throws Exception {
        if (pc == null) {
            System.setProperty("kheloslot.mdns", "localhost");
            pc = new GamePc("1234", "Desktop", "Racing");
            pc.start();
        }
        pc.pin = "1234";
        return pc;
    }

    /** Runs the main looper until condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }
}
