/*
 * A one-method callback. ChannelUpdateRunnable kind 17 calls it on the handler's thread.
 */
package app.util;

/**
 * Takes the result of a call made on another thread (null when the call failed).
 */
public interface ResultConsumer {

    void accept(Object result);

}
