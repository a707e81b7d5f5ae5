/*
 * Declares how waiting code checks completion and how a task records finishing or failing.
 */
package concurrency;

/**
 * A unit of work others can wait for: it ends once, either normally or with an error.
 */
public interface Task {
    boolean isFinished();

    void setError(Throwable error);

    void markFinished();
}
