// Stand-in for okhttp's TaskRunner: keeps queued tasks and runs them, by due time, on a thread
// that runs Game$11$1's default case; the thread ends when no task is left.
package okhttp3.internal.concurrent;

import com.limelight.Game$11$1;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public final class TaskRunner {
    public final Logger logger$1;
    public int runCallCount;
    public final ArrayList<Task> queued = new ArrayList<>();
    public boolean running;

    public TaskRunner(Logger logger) {
        this.logger$1 = logger;
    }

    public synchronized void schedule(Task task, long delayNanos) {
        task.nextExecuteNanoTime = System.nanoTime() + delayNanos;
        queued.add(task);
        kick();
    }

    private void kick() {
        if (!running) {
            running = true;
            // One worker thread at a time runs every queued task in order of due time. okhttp's
            // own TaskRunner can run tasks from different queues on separate threads at once.
            new Thread(new Game$11$1(this, (byte) 14)).start();
        }
        notifyAll();
    }

    /** Waits, holding this runner's lock, for the earliest task to fall due; null when none is left. */
    public Task awaitTaskToRun() {
        while (!queued.isEmpty()) {
            Task next = queued.get(0);
            for (Task task : queued) {
                if (task.nextExecuteNanoTime < next.nextExecuteNanoTime) next = task;
            }
            long wait = next.nextExecuteNanoTime - System.nanoTime();
            if (wait <= 0) {
                queued.remove(next);
                return next;
            }
            try {
                TimeUnit.NANOSECONDS.timedWait(this, wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        running = false;
        return null;
    }

    public void afterRun(Task task, long delayNanos, boolean completedNormally) {
        // A failed run ends the running thread: another takes over what is queued.
        if (!completedNormally) running = false;
        if (delayNanos != -1L) {
            schedule(task, delayNanos);
        } else if (!queued.isEmpty()) {
            kick();
        }
    }
}
