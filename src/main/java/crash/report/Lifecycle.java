/*
 * Puts stack-frame trimming and the background and foreground callbacks together in one interface.
 */
package crash.report;

/**
 * Shortens the stack traces kept for a crash report, and is told when the app goes to the
 * background and comes back.
 */
public interface Lifecycle {
    StackTraceElement[] removeRepeatedFrames(StackTraceElement[] elements);

    void onPause();

    void onResume();
}
