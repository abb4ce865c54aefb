/*
 * Plain JUnit tests, without Robolectric. One checks okhttp's TaskRunner for repeated scheduling,
 * thread naming and recovery after a task throws. The other checks the
 * Game$8$$ExternalSyntheticOutline0 helpers against BouncyCastle's password conversions and
 * against small rotate-and-add sums.
 */
package com.limelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.limelight.nvstream.http.PairingManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskQueue;
import okhttp3.internal.concurrent.TaskRunner;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.junit.Test;

public class RunnerAndOutlineTest {
    @Test
    public void taskRunnerRunsNamedTasksAgainAndSurvivesAFailure() throws Exception {
        Logger logger = Logger.getLogger("tasks");
        logger.setLevel(Level.FINE);
        TaskRunner runner = new TaskRunner(logger);
        TaskQueue queue = new TaskQueue(runner, "Q1");
        List<String> names = new CopyOnWriteArrayList<>();
        CountDownLatch ran = new CountDownLatch(3);
        queue.schedule(new Task("tick") {
            @Override public long runOnce() {
                names.add(Thread.currentThread().getName());
                ran.countDown();
                // While the latch is above 0, the task returns 1,000,000 ns (1 ms) as the delay
                // before its next run. After the third countdown it returns -1, which stops the
                // rescheduling.
                return ran.getCount() > 0 ? 1_000_000L : -1L;
            }
        }, 0);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Every run saw its thread named after the task, so the runner renames the worker while a
        // task runs.
        assertEquals(List.of("tick", "tick", "tick"), names);

        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous task hand its thread back to the test.
        Thread[] worker = new Thread[1];
        queue.schedule(new Task("boom") {
            @Override public long runOnce() {
                worker[0] = Thread.currentThread();
                // The handler is set from inside the task, so the exception that escapes runOnce
                // lands in thrown instead of going to the default handler.
                worker[0].setUncaughtExceptionHandler((t, e) -> thrown.add(e));
                throw new IllegalStateException("boom");
            }
        }, 0);
        while (worker[0] == null) Thread.sleep(5);
        worker[0].join(5000);
        assertEquals("boom", thrown.get(0).getMessage());
        // After the failure the thread no longer carries the task's name.
        assertFalse("boom".equals(worker[0].getName()));
        // Not rescheduled, and a new task still runs.
        CountDownLatch after = new CountDownLatch(1);
        queue.schedule(new Task("after") {
            @Override public long runOnce() {
                after.countDown();
                return -1L;
            }
        }, 0);
        assertTrue(after.await(5, TimeUnit.SECONDS));
        // runCallCount must be at least 2, so the runner's run loop was entered more than once
        // across these tasks.
        assertTrue(runner.runCallCount >= 2);
    }

    @Test
    public void outlineHelpers() {
        // ä is outside ASCII, so the three conversions give different bytes, and a mix-up between
        // encoding codes would fail the checks.
        char[] password = "päss".toCharArray();
        assertArrayEquals(PBEParametersGenerator.PKCS12PasswordToBytes(password), Game$8$$ExternalSyntheticOutline0.passwordToBytes(0, password));
        assertArrayEquals(PBEParametersGenerator.PKCS5PasswordToBytes(password), Game$8$$ExternalSyntheticOutline0.passwordToBytes(1, password));
        assertArrayEquals(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password), Game$8$$ExternalSyntheticOutline0.passwordToBytes(2, password));
        assertEquals("PKCS12 ASCII UTF8", Game$8$$ExternalSyntheticOutline0.passwordEncodingName(7) + " "
                + Game$8$$ExternalSyntheticOutline0.passwordEncodingName(1) + " " + Game$8$$ExternalSyntheticOutline0.passwordEncodingName(2));
        // 0x80000001 rotated left by 1 is 3, by every rotate.
        assertEquals(5, Game$8$$ExternalSyntheticOutline0.ripemd160RotateAdd3(0x80000000, 1, 0, 1, 2));
        assertEquals(5, Game$8$$ExternalSyntheticOutline0.ripemd320RotateAdd2(0x80000000, 1, 1, 2));
        assertEquals(3, Game$8$$ExternalSyntheticOutline0.md4RotateSum3(0x80000000, 1, 0, 1));
        assertEquals(5, Game$8$$ExternalSyntheticOutline0.rotateLeftAdd3(0x80000000, 1, 0, 1, 2));
        for (PairingManager.PairState state : PairingManager.PairState.values()) {
            // Names are looked up by a 1-based code, the ordinal plus 1. Codes 0 and 6 both give
            // the text null.
            assertEquals(state.name(), Game$8$$ExternalSyntheticOutline0.pairStateName(state.ordinal() + 1));
        }
        assertEquals("null", Game$8$$ExternalSyntheticOutline0.pairStateName(0));
        assertEquals("null", Game$8$$ExternalSyntheticOutline0.pairStateName(6));
    }
}
