/*
 * Exposes a task's priority, and being Comparable lets tasks be sorted by it.
 */
package concurrency;

/**
 * A task with a priority; tasks are ordered by it.
 */
public interface PriorityProvider extends Comparable {
    int getPriority();
}
