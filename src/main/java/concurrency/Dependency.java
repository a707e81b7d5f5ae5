/*
 * Lets a task register prerequisites and ask whether all of them have finished.
 */
package concurrency;

/**
 * Something that may only run after the tasks it depends on have finished.
 */
public interface Dependency {
    void addDependency(Task task);

    boolean areDependenciesMet();
}
