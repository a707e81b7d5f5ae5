package billing;

import app.lifecycle.Dispatcher;

import billingapi.PurchasesListener;

import java.util.List;

/**
 * Receives the purchases a query found for billingManager and lets the purchase-result role of
 * Dispatcher decide how the flow goes on.
 */
public final class ProductQueryListener implements PurchasesListener {
    // Dispatcher's kind for the purchase-result role, whose target is this listener.
    public static final int PURCHASE_RESULT = 17;

    public final BillingManager billingManager;

    public ProductQueryListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {
        new Dispatcher(PURCHASE_RESULT, this).onPurchasesUpdated(result, purchases);
    }
}
