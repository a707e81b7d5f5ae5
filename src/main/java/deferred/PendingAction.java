/*
 * Queued work that runs once its delegate exists, and takes no arguments.
 */
package deferred;

/**
 * An action queued until a delegate exists; run once the delegate has been created.
 */
public interface PendingAction {

    void run();

}
