/*
 * execute calls run directly on the calling thread, and a null work throws NullPointerException.
 */
package work;

/**
 * A piece of work handed to a background task and run there.
 */
public abstract class PendingWork {

    public abstract void run();

    public static void execute(PendingWork work) {
        work.run();
    }
}
