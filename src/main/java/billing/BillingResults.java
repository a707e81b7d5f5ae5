/*
 * Prebuilt answers for outcomes the client settles without asking the billing service, such as
 * setup failing, a timeout, a lost connection or no selected product. They are immutable, so one
 * instance serves every call.
 */
package billing;

/**
 * The billing answers the client gives by itself.
 */
public final class BillingResults {
    public static final BillingResult OK = new BillingResult(0, "");
    public static final BillingResult SETUP_OK = new BillingResult(0, "");
    public static final BillingResult SERVICE_UNAVAILABLE = new BillingResult(2, "Billing service unavailable on device.");
    public static final BillingResult SETUP_FAILED = new BillingResult(3, "Billing service unavailable on device.");
    /**
     * completeSubscription ends a flow with this when no product or screen is set. finishPurchase
     * then hands it on with message code AE0006.
     */
    public static final BillingResult ITEM_UNAVAILABLE = new BillingResult(4, "No product is selected.");
    public static final BillingResult SERVICE_TIMEOUT = new BillingResult(-3, "Timeout communicating with service.");
    public static final BillingResult SERVICE_DISCONNECTED = new BillingResult(-1, "Service connection is disconnected.");

    private BillingResults() {
    }
}
