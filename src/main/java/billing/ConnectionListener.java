/*
 * The billing client calls this to hand control back after setup; BillingManager implements it to
 * start the purchase query.
 */
package billing;

/**
 * Told by the billing client once its connection to the billing service is set up.
 * subscriptionsUpdateSupported is true when the service offers API level 21 or later.
 */
public interface ConnectionListener {
    void onConnected(boolean subscriptionsUpdateSupported);
}
