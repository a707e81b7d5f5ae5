/*
 * Binds the Play Store's billing service and wraps its calls. The connection state and the service
 * reference are kept together under lock, and every service call gets the service through
 * connectedService, so calls go ahead only in state 2. queryPurchases runs on the single worker
 * thread and posts its answer to the main looper. attachHelper, queryProducts and
 * launchBillingFlow call the service on the calling thread. Failures are logged through
 * billingLogger with a reason and an operation number before an error result goes back.
 * endConnection unbinds, clears the service and shuts the worker down, after which submitted tasks
 * are rejected.
 */
package billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzan;

import M.f_2;

import app.bluetooth.BluetoothHelper;
import app.store.StoreQuery;

import billingapi.ProductInfo;
import billingapi.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

/**
 * A client of Google Play's billing service, the in-app billing service of the Play Store app,
 * reached through its interface zzan. connectionState is 0 disconnected, 1 connecting, 2
 * connected, 3 closed. The supported API levels are filled in by the setup check
 * (app.lifecycle.BackgroundTask type 1). Calls to the service run on one worker thread; their
 * answers come back on the main thread.
 */
public final class BillingClient {
    public static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String SERVICE_PACKAGE = "com.android.vending";
    public static final String SERVICE_DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public static final long SETUP_TIMEOUT_MILLIS = 30000L;

    /**
     * Guards connectionState and service together, so a thread reading them never sees one updated
     * without the other.
     */
    public final Object lock = new Object();
    public final Context context;
    /**
     * Answers from queryPurchases and queryProducts are posted here, so their listeners run on the
     * main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs tasks one at a time in the order submitted. After endConnection it
     * rejects new tasks.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    // The app's version name and the extra parameters that requests with a parameter bundle carry.
    public final String versionName;
    public final Bundle extraParams = new Bundle();
    public int connectionState;
    public zzan service;
    public ConnectionListener connectionListener;
    /**
     * Setting this to null silences failure events, since logEvent skips a null logger.
     */
    public BillingLogger billingLogger = BillingLogUtils.LOGCAT;
    public boolean subscriptionsSupported;
    public int highestInAppLevel;
    public boolean supportsLevel21;
    public boolean supportsLevel20;
    public boolean supportsLevel19;
    public boolean supportsLevel17;
    public boolean supportsLevel16;
    public boolean supportsLevel15;
    public boolean supportsLevel14;
    public boolean supportsLevel9;
    public boolean supportsLevel6;

    public BillingClient(Context context) {
        this.context = context;
        String version;
        try {
            // Any failure reading the package info leaves versionName as an empty string rather
            // than null.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = null;
        }
        this.versionName = version == null ? "" : version;
    }

    public void setConnectionState(int state) {
        synchronized (lock) {
            connectionState = state;
        }
    }

    /**
     * Binds the Play Store's billing service. When it cannot be bound (no Play Store), setup ends
     * at once as unavailable.
     */
    public void startConnection(BillingServiceConnection connection) {
        // State 1 is set before the bind is requested, so the client already counts as connecting
        // while the bind is pending.
        setConnectionState(1);
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        boolean bound;
        try {
            // bindService returns false when no service matches the intent. A SecurityException is
            // treated the same way.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // A failed bind drops back to state 0, logs the failure and reports SETUP_FAILED to
            // the connection straight away. A successful bind reports nothing here.
            setConnectionState(0);
            // 40: the billing service could not be bound
            logFailure(40, 6, BillingResults.SETUP_FAILED);
            connection.notifySetupFinished(BillingResults.SETUP_FAILED);
        }
    }

    public void endConnection(BillingServiceConnection connection) {
        // State 3 is set first, so connectedService returns null at once, even before service is
        // cleared.
        setConnectionState(3);
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // for example after a failed bind; that exception is ignored.
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // it was never bound
        }
        synchronized (lock) {
            service = null;
        }
        // shutdownNow interrupts a running task and drops queued ones. Later submits throw
        // RejectedExecutionException, which each submit site catches.
        executor.shutdownNow();
    }

    /**
     * Runs task on the worker thread; if it has not finished after the setup timeout, it is
     * cancelled and onTimeout runs on the main thread.
     */
    public void runWithTimeout(Callable task, final Runnable onTimeout) {
        final Future future;
        try {
            // A rejected task, once the worker has been shut down, returns quietly: neither task
            // nor onTimeout runs.
            future = executor.submit(task);
        } catch (RejectedExecutionException e) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread 30 s after the task was submitted. A task that
                // has finished or been cancelled by then leaves it doing nothing; otherwise
                // cancel(true) interrupts the worker before onTimeout runs.
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }
        }, SETUP_TIMEOUT_MILLIS);
    }

    /**
     * Asks the service for the purchases of params.productType that this Google account owns and
     * hands them to listener on the main thread.
     */
    public void queryPurchases(QueryPurchasesParams params, final ProductQueryListener listener) {
        // The product type is read on the caller's thread before the task is queued.
        final String type = params.productType;
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    final f_2 found = fetchPurchases(type);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPurchasesUpdated(found.billingResult, found.purchases);
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            // When the worker rejects the task, the listener still gets an answer:
            // SERVICE_DISCONNECTED with an empty list, posted so that it also arrives on the main
            // thread.
            final f_2 none = new f_2(BillingResults.SERVICE_DISCONNECTED, new ArrayList());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(none.billingResult, none.purchases);
                }
            });
        }
    }

    /**
     * The same question as queryPurchases, asked on the calling thread (a worker, see
     * DispatchRunnable); the answer goes to helper, which takes it to the screen's thread.
     */
    public void attachHelper(QueryPurchasesParams params, BluetoothHelper helper) {
        // fetchPurchases runs synchronously, making one service call per page on this thread
        // before the helper is given the answer.
        helper.postToUi(fetchPurchases(params.productType));
    }

    /**
     * The service while connected (connectionState 2), else null.
     */
    private zzan connectedService() {
        synchronized (lock) {
            // State and service are read under one lock, so a service left over after close, or
            // set while the state is not 2, is never used.
            return connectionState == 2 ? service : null;
        }
    }

    /**
     * Asks the service, on the calling thread, for the products of query on sale and hands them
     * (billingapi.ProductInfo) to listener on the main thread.
     */
    public void queryProducts(StoreQuery query, final ProductQueryListener listener) {
        // Unlike queryPurchases, this makes the service call on the calling thread; only the
        // answer moves to the main handler.
        zzan current = connectedService();
        BillingResult result = BillingResults.OK;
        final ArrayList products = new ArrayList();
        if (current == null) {
            result = BillingResults.SERVICE_DISCONNECTED;
        } else {
            try {
                Bundle ids = new Bundle();
                ids.putStringArrayList("ITEM_ID_LIST", query.productIds);
                Bundle details = current.zzb(3, context.getPackageName(), query.productType, ids);
                int code = responseCode(details);
                // A non-zero code leaves the list empty and reports that code with a message.
                if (code != 0) {
                    result = new BillingResult(code, "Unable to query products.");
                } else {
                    ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                    // A missing DETAILS_LIST gives an empty list with an OK result.
                    for (int i = 0; list != null && i < list.size(); i++) {
                        JSONObject product = new JSONObject(list.get(i));
                        // Each entry is a JSON string. optString gives "" for a missing productId
                        // and falls back to the query's type when type is missing.
                        products.add(new ProductInfo(product.optString("productId"), product.optString("type", query.productType)));
                    }
                }
            } catch (Exception e) {
                // 8: the product query failed
                logFailureWithDetails(8, 8, BillingResults.SERVICE_DISCONNECTED, BillingLogUtils.exceptionDetails(e));
                result = BillingResults.SERVICE_DISCONNECTED;
                // Products parsed before a service or JSON failure are cleared, so the listener
                // never gets a partial list together with an error.
                products.clear();
            }
        }
        // result is changed on several paths, so a final copy is taken for the posted Runnable.
        final BillingResult answer = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductsLoaded(answer, products);
            }
        });
    }

    /**
     * The purchases of type this Google account owns (com.android.billingclient.api.Purchase),
     * asked on the calling thread page by page; empty with the answer when the service fails.
     */
    f_2 fetchPurchases(String type) {
        zzan current = connectedService();
        ArrayList purchases = new ArrayList();
        if (current == null) {
            return new f_2(BillingResults.SERVICE_DISCONNECTED, purchases);
        }
        // A null token asks for the first page. Each answer's continuation token asks for the
        // next, and an empty or missing token ends the loop.
        String token = null;
        try {
            do {
                Bundle bundle = current.zzd(3, context.getPackageName(), type, token);
                int code = responseCode(bundle);
                // An error on any page throws away the pages already collected and returns only
                // that page's code.
                if (code != 0) {
                    purchases.clear();
                    return new f_2(new BillingResult(code, "Unable to query purchases."), purchases);
                }
                ArrayList<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; data != null && i < data.size(); i++) {
                    // Signatures are paired with data by index. A missing signature becomes an
                    // empty one instead of shifting the pairs.
                    String signature = signatures != null && i < signatures.size() ? signatures.get(i) : "";
                    purchases.add(new Purchase(data.get(i), signature));
                }
                token = bundle.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(token));
        } catch (Exception e) {
            // 9: the purchase query failed
            logFailureWithDetails(9, 9, BillingResults.SERVICE_DISCONNECTED, BillingLogUtils.exceptionDetails(e));
            purchases.clear();
            return new f_2(BillingResults.SERVICE_DISCONNECTED, purchases);
        }
        return new f_2(BillingResults.OK, purchases);
    }

    /**
     * Opens Google Play's purchase screen for product from activity. The screen's answer comes back
     * to activity's onActivityResult under requestCode. accountKey ties the purchase to the app's
     * account.
     */
    public BillingResult launchBillingFlow(Activity activity, ProductInfo product, String accountKey, int requestCode) {
        zzan current = connectedService();
        if (current == null) {
            return BillingResults.SERVICE_DISCONNECTED;
        }
        try {
            Bundle extraParams = new Bundle();
            // accountId is sent only when a key is given.
            if (accountKey != null) {
                extraParams.putString("accountId", accountKey);
            }
            // The local extraParams hides the field of the same name; the field's contents are not
            // sent with this request.
            Bundle buy = current.zzg(6, context.getPackageName(), product.productId, product.productType, null, extraParams);
            int code = responseCode(buy);
            if (code != 0) {
                return new BillingResult(code, "Unable to buy item.");
            }
            // BUY_INTENT holds the PendingIntent for the purchase screen. Its sender is started so
            // that the screen's answer comes back under requestCode.
            PendingIntent intent = buy.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            // OK means only that the purchase screen was started; the outcome of the purchase
            // comes later.
            return BillingResults.OK;
        } catch (Exception e) {
            // 2: the purchase screen could not be opened
            logFailureWithDetails(2, 2, BillingResults.SERVICE_DISCONNECTED, BillingLogUtils.exceptionDetails(e));
            return BillingResults.SERVICE_DISCONNECTED;
        }
    }

    public void logFailure(int reason, int operation, BillingResult result) {
        logFailureWithDetails(reason, operation, result, null);
    }

    public void logFailureWithDetails(int reason, int operation, BillingResult result, String details) {
        logEvent(BillingLogUtils.createFailureEvent(reason, operation, result, details));
    }

    public void logEvent(Object event) {
        // The logger is read into a local once, so the field being set to null between the check
        // and the call cannot cause a NullPointerException.
        BillingLogger logger = billingLogger;
        if (logger != null) {
            logger.log(event);
        }
    }

    /**
     * The RESPONSE_CODE of a service answer; an answer without one is OK, a missing answer an
     * error.
     */
    static int responseCode(Bundle bundle) {
        if (bundle == null) {
            return 6;
        }
        // bundle.get returns the value whatever its type. The code may come as Integer or Long,
        // and a Long is narrowed to int.
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return ((Long) code).intValue();
        }
        // A code of any other type counts as an error, the same as a missing bundle.
        return 6;
    }
}
