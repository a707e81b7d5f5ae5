/*
 * Runs one billing flow at a time. startConnection builds a fresh client and service connection,
 * and onConnected queries the bought subscriptions. Every ending path goes through finishPurchase
 * or reset, and both call endConnection to unbind and clear state. The public fields are shared by
 * the setup callbacks, ProductQueryListener and the static completeSubscription, so they carry the
 * flow between those callers. Outcomes and errors are always posted to PlaybackManager's handler
 * rather than delivered on the calling thread.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import app.ui.PlaybackCallback;
import app.ui.PlaybackManager;

import billingapi.ProductInfo;
import billingapi.QueryPurchasesParams;

import model.PurchaseResult;

/**
 * The app's use of Google Play billing. A screen sets state to the flow it wants and calls
 * startConnection: 1 logs in with the subscription this Google account already bought
 * (LoginClickListener), 3 buys the subscription (BaseActivity.startConnection, which also sets
 * activity and deviceKey). Once the billing service is set up, the subscriptions bought are looked
 * up and Dispatcher.onPurchasesUpdated goes on by state. The flow ends in finishPurchase, which
 * hands the outcome, with the flow as its request code, to PlaybackManager.handlePurchaseResult.
 * Without a billing service (no Play Store) setup fails and the flow ends unpaid.
 */
public final class BillingManager implements ConnectionListener {
    public final PlaybackManager core;
    public final UsenApplication application;
    // 0 no flow; otherwise the flow under way (see above)
    public int state;
    // the code Google Play's purchase screen answers under
    public int requestCode;
    // the screen Google Play's purchase screen is opened from
    public Activity activity;
    // the account and device the purchase is made for, "<account id>_<ANDROID_ID>"
    public String deviceKey;
    public BillingClient billingClient;
    public BillingServiceConnection connection;
    // the subscription on sale; nothing in the app names one, so a purchase needs it set first
    public ProductInfo selectedProduct;

    public BillingManager(PlaybackManager core, UsenApplication application) {
        this.core = core;
        this.application = application;
    }

    /**
     * Each call creates a new client and connection. The manager is registered as connection
     * listener before the connection starts, so onConnected can reach it.
     */
    public void startConnection() {
        billingClient = new BillingClient(application);
        billingClient.connectionListener = this;
        connection = new BillingServiceConnection(billingClient, this);
        billingClient.startConnection(connection);
    }

    /**
     * The service is set up: looks up the subscriptions this Google account bought.
     */
    @Override
    public void onConnected(boolean subscriptionsUpdateSupported) {
        // The first params object is only filled, then copied into the one handed to
        // queryPurchases. Its answer goes to a ProductQueryListener bound to this manager.
        QueryPurchasesParams params = new QueryPurchasesParams();
        params.productType = "subs";
        billingClient.queryPurchases(new QueryPurchasesParams(params), new ProductQueryListener(this));
    }

    /**
     * A setup that failed ends the flow with its answer.
     */
    public void onSetupFinished(BillingResult result) {
        // Code 0 is left alone here because success goes on through onConnected. The null check
        // skips a result that arrives after endConnection has cleared the connection, so the flow
        // is not finished twice.
        if (result.responseCode != 0 && connection != null) {
            finishPurchase(result, null);
        }
    }

    /**
     * Nothing active was found for flow 3: opens Google Play's purchase screen for the selected
     * subscription. Without a product, or when the screen cannot be opened, the flow ends there.
     */
    public static void completeSubscription(BillingManager manager) {
        if (manager.selectedProduct == null || manager.activity == null) {
            manager.finishPurchase(BillingResults.ITEM_UNAVAILABLE, null);
            return;
        }
        // Only a non-zero answer ends the flow here. With 0 the flow stays open while Google
        // Play's screen is shown.
        BillingResult result = manager.billingClient.launchBillingFlow(manager.activity, manager.selectedProduct, manager.deviceKey, manager.requestCode);
        if (result.responseCode != 0) {
            manager.finishPurchase(result, null);
        }
    }

    /**
     * Ends the flow and hands its outcome to PlaybackManager on its thread. A call that went
     * through but found no purchase is reported as 1 (nothing bought), so the screen takes the
     * no-purchase path instead of verifying an empty receipt. A flow that failed hands on the
     * message code AE0006, as its other failures report; one that ended with nothing bought, none.
     */
    public void finishPurchase(BillingResult result, Purchase purchase) {
        // state is read before endConnection resets it to 0, so the outcome still carries the flow
        // as its request code.
        int flow = state;
        endConnection();
        int code = result.responseCode;
        if (purchase == null && code == 0) {
            code = 1;
        }
        // Examples: code 0 with no purchase becomes code 1 with no message code; code 0 with a
        // purchase stays 0 with none; code 3 gives PurchaseResult(flow, 3, "AE0006", purchase).
        final PurchaseResult outcome = new PurchaseResult(flow, code, code == 0 || code == 1 ? null : "AE0006", purchase);
        // Posting means handlePurchaseResult runs on the handler's thread after finishPurchase has
        // returned, never inside the billing callback.
        core.handler.post(new Runnable() {
            @Override
            public void run() {
                core.handlePurchaseResult(outcome);
            }
        });
    }

    /**
     * Ends the flow and reports the error code.
     */
    public void reset(String code) {
        // endConnection already sets state to 0. onError sets it again because it can also be
        // called on its own.
        endConnection();
        onError(code);
    }

    /**
     * Reports an error code to the screen that listens, or as a notification when none does.
     */
    public void onError(final String code) {
        // Error type 12 is passed with the code in both branches. Whether a listener or a
        // notification gets it is decided when the posted task runs, not when onError is called.
        state = 0;
        core.handler.post(new Runnable() {
            @Override
            public void run() {
                PlaybackCallback callback = core.listener;
                if (callback != null) {
                    callback.onError(12, code);
                } else {
                    core.showNotification(12, code);
                }
            }
        });
    }

    /**
     * Unbinds only while a connection is held and then drops it, so repeated calls unbind once.
     * state is cleared in every case.
     */
    public void endConnection() {
        if (connection != null) {
            billingClient.endConnection(connection);
            connection = null;
        }
        state = 0;
    }
}
