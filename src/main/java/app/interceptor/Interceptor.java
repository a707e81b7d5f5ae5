/*
 * One function from retry count to delay, which FabricDefaults gives in milliseconds.
 */
package app.interceptor;

/**
 * Gives the wait before the next try of a failed send, from the number of tries made so far.
 */
public interface Interceptor {
    long getRetryDelay(int retries);
}
