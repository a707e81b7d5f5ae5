/*
 * ProductQueryListener implements this and forwards each answer, with its raw List of purchases,
 * to Dispatcher.
 */
package billingapi;

import billing.BillingResult;

import java.util.List;

/**
 * Receives the purchases a billing call found or made (com.android.billingclient.api.Purchase
 * objects, empty when there are none) with the answer of the call.
 */
public interface PurchasesListener {
    void onPurchasesUpdated(BillingResult result, List purchases);
}
