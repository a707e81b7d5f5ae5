/*
 * Builds the JSON events the billing client logs and supplies a logger that prints them to logcat.
 * createLogEvent makes an object holding only the type. createFailureEvent starts from it and adds
 * the reason, the answer's code and message, and any details, so a failure event carries its
 * operation as its type. Events reach the log through a BillingLogger such as LOGCAT, which prints
 * their string form.
 */
package billing;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the events the billing client logs. An event is a JSON object with its type (6 = setup)
 * and, for a failure, the reason, the operation and the billing answer.
 */
public final class BillingLogUtils {
    public static final String TAG = "BillingClient";

    // Writes each event to the Android log.
    public static final BillingLogger LOGCAT = new BillingLogger() {
        @Override
        public void log(Object event) {
            // String.valueOf turns a null event into the text "null" instead of throwing.
            Log.i(TAG, String.valueOf(event));
        }
    };

    /**
     * No instances: every member is static.
     */
    private BillingLogUtils() {
    }

    /**
     * The exception's class and message, e.g. "java.lang.IllegalStateException: closed".
     */
    public static String exceptionDetails(Exception e) {
        return e.getClass().getName() + ": " + e.getMessage();
    }

    public static JSONObject createLogEvent(int type) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
        } catch (JSONException e) {
            // put fails only for a null key or a non-finite number
        }
        return event;
    }

    /**
     * The operation becomes the event's type, and details is left out when null. For example,
     * reason 2, operation 6 and a result of code 3 give
     * {"type":6,"reason":2,"responseCode":3,"debugMessage":...}.
     */
    public static JSONObject createFailureEvent(int reason, int operation, BillingResult result, String details) {
        JSONObject event = createLogEvent(operation);
        try {
            event.put("reason", reason);
            event.put("responseCode", result.responseCode);
            event.put("debugMessage", result.debugMessage);
            if (details != null) {
                event.put("details", details);
            }
        } catch (JSONException e) {
            // put fails only for a null key or a non-finite number
        }
        return event;
    }
}
