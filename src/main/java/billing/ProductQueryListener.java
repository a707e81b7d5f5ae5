/*
 * Routes query answers back to one BillingManager. Purchase lists go to a new Dispatcher of kind
 * PURCHASE_RESULT, with this listener as its target. Product lists set the manager's
 * selectedProduct.
 */
package billing;

import app.lifecycle.Dispatcher;

import billingapi.ProductInfo;
import billingapi.PurchasesListener;

import java.util.List;

/**
 * Receives what a billing query found for billingManager: the products on sale, the first of
 * which becomes the one to buy, and the purchases, with which the purchase-result role of
 * Dispatcher decides how the flow goes on.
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
        // A new Dispatcher is made for every answer, so nothing carries over between answers.
        new Dispatcher(PURCHASE_RESULT, this).onPurchasesUpdated(result, purchases);
    }

    public void onProductsLoaded(BillingResult result, List products) {
        // A failed or empty answer leaves any earlier selectedProduct in place. With products [a,
        // b], a is chosen.
        if (result.responseCode == 0 && !products.isEmpty()) {
            billingManager.selectedProduct = (ProductInfo) products.get(0);
        }
    }
}
