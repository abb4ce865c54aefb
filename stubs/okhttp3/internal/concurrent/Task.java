// Stand-in for okhttp's Task: the real one keeps these members internal. Only what Game$11$1 uses.
package okhttp3.internal.concurrent;

public abstract class Task {
    public final String name;
    public TaskQueue queue;
    public long nextExecuteNanoTime;

    public Task(String name) {
        this.name = name;
    }

    /** @return nanoseconds until the next run, or -1 when done */
    public abstract long runOnce();
}
