/*
 * Mutable holder: productIds starts as an empty list and productType as null.
 */
package app.store;

import java.util.ArrayList;

/**
 * A question to Google Play about products on sale: their type ("subs" or "inapp") and ids.
 */
public final class StoreQuery {
    public String productType;
    public ArrayList<String> productIds = new ArrayList<>();
}
