// Stand-in for the two kotlin-stdlib helpers that Game$11$1 calls: task log lines and durations.
package kotlin.text;

import java.util.Locale;
import java.util.logging.Logger;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskQueue;

public final class CharsKt {
    public static void log(Logger logger, Task task, TaskQueue queue, String message) {
        logger.fine(queue.name + " " + message + ": " + task.name);
    }

    /** For example, 1,500,000 ns gives "2 ms" and 900 ns gives "1 µs". */
    public static String formatDuration(long nanos) {
        if (nanos < 1_000_000L) return String.format(Locale.US, "%d µs", (nanos + 500) / 1000);
        if (nanos < 1_000_000_000L) return String.format(Locale.US, "%d ms", (nanos + 500_000) / 1_000_000);
        return String.format(Locale.US, "%d s", (nanos + 500_000_000) / 1_000_000_000);
    }
}
