/*
 * A one-method sink for billing events, with BillingLogUtils.LOGCAT as its logcat form.
 */
package billing;

/**
 * Where the billing client records its events (setup results, failures with their reason).
 */
public interface BillingLogger {
    void log(Object event);
}
