/*
 * Immutable pair of a query's billing result and its purchase list, set once in the constructor
 * and read through the public final fields.
 */
package M;

import billing.BillingResult;

import java.util.List;

/**
 * The purchases a query found (com.android.billingclient.api.Purchase objects, empty when there
 * are none) with the billing answer of the query.
 */
public final class f_2 {
    public final BillingResult billingResult;
    /**
     * A raw List, so the compiler checks nothing about its elements.
     */
    public final List purchases;

    public f_2(BillingResult billingResult, List purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }
}
