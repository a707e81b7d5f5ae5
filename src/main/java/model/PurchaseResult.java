package model;

/**
 * Outcome of one billing flow, handed to PlaybackManager.handlePurchaseResult. purchase holds the
 * Purchase (null when there is none) and message a String.
 */
public final class PurchaseResult {
    public final int requestCode;
    public final int responseCode;
    public final Object message;
    public final Object purchase;

    public PurchaseResult(int requestCode, int responseCode, String message, Object purchase) {
        this.requestCode = requestCode;
        this.responseCode = responseCode;
        this.message = message;
        this.purchase = purchase;
    }
}
