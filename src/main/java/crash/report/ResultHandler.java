/*
 * Lets callers check device support before handling any result.
 */
package crash.report;

/**
 * Says whether results can be handled on this device.
 */
public interface ResultHandler {
    boolean isSupported();
}
