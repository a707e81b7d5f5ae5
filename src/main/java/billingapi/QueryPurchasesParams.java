/*
 * Holds the product type of a purchase query. The copy constructor takes the field from another
 * instance, which is how BillingManager asks for "subs".
 */
package billingapi;

/**
 * What a purchase query asks for: the product type ("subs" or "inapp"). Filled on a fresh
 * instance, then copied into the one handed to the billing client.
 */
public final class QueryPurchasesParams {
    public String productType;

    public QueryPurchasesParams() {
    }

    public QueryPurchasesParams(QueryPurchasesParams builder) {
        this.productType = builder.productType;
    }
}
