/*
 * An immutable pair of a response code and a log message, returned by each billing step. Callers
 * compare responseCode with 0 to tell success from failure, and toString gives the form written to
 * logs.
 */
package billing;

/**
 * The answer of one billing call: a Play Billing response code (0 = OK, 1 = user canceled or
 * nothing bought, 2 = service unavailable, 3 = billing unavailable, 6 = error, negative = the
 * service timed out or is disconnected) and a message for the log.
 */
public final class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
