package app.player;

import android.telephony.TelephonyCallback;

/**
 * A telephony callback (API 31+) that is told the call state; what to do is up to the subclass.
 */
public abstract class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
}
