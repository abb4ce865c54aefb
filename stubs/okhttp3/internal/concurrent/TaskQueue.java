// Stand-in for okhttp's TaskQueue: a named group of tasks handed to one TaskRunner.
package okhttp3.internal.concurrent;

public final class TaskQueue {
    public final TaskRunner taskRunner;
    public final String name;

    public TaskQueue(TaskRunner taskRunner, String name) {
        this.taskRunner = taskRunner;
        this.name = name;
    }

    public void schedule(Task task, long delayNanos) {
        task.queue = this;
        taskRunner.schedule(task, delayNanos);
    }
}
