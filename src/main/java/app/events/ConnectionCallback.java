/*
 * A single callback that takes no arguments and returns nothing, so implementations get no
 * disconnect reason.
 */
package app.events;

/**
 * Told when the remote's link has closed.
 */
public interface ConnectionCallback {
    void onDisconnected();
}
