/*
 * An immutable id and type pair; BillingManager keeps one as selectedProduct and passes it to
 * launchBillingFlow.
 */
package billingapi;

/**
 * A product on sale in Google Play: its product id and type ("subs" or "inapp").
 */
public final class ProductInfo {
    public final String productId;
    public final String productType;

    public ProductInfo(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
