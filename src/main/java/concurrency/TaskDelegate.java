/*
 * Holds a task's prerequisites and completion state, so a task class can forward its Dependency
 * and Task calls here. The prerequisite list is guarded by this object's lock, so tasks can be
 * added and checked from different threads. finished and error are atomics, read and written
 * without that lock. markFinished does not check the prerequisites; the caller decides when the
 * task is done.
 */
package concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The dependency and completion state a task hands its calls to: the tasks it waits for, whether
 * it has finished and the error it ended with, if any.
 */
public class TaskDelegate implements Dependency, Task {
    private final List<Task> dependencies = new ArrayList<>();
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final AtomicReference<Throwable> error = new AtomicReference<>(null);

    @Override
    public synchronized void addDependency(Task task) {
        dependencies.add(task);
    }

    /**
     * True when every task added so far has finished; true as well when there are none.
     */
    @Override
    public synchronized boolean areDependenciesMet() {
        for (Task task : dependencies) {
            if (!task.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isFinished() {
        return finished.get();
    }

    @Override
    public void setError(Throwable error) {
        // A later call replaces an earlier error, and setting an error does not by itself mark the
        // task finished.
        this.error.set(error);
    }

    @Override
    public void markFinished() {
        finished.set(true);
    }
}
