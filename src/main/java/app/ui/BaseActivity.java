/*
 * Base for the app's screens, tying each activity to the shared playback core and to a stack of
 * activity names held by the application. Starts made through startActivity or
 * startActivityForResult push the target's class name, and finish and onDestroy pop it; the top
 * name decides which screen keeps the restricts receiver. Auth, payment and error callbacks become
 * alert dialogs through showDialog, which adds a dialog at once when resumed or keeps it pending
 * until onResume. While the Bluetooth remote is ready, codes go out as events, back is ignored and
 * the progress view is shown. onResume takes the core's listener slot and onStop gives it back.
 */
package app.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import app.bluetooth.BluetoothHelper;
import app.bluetooth.ChannelManager;
import app.channel.AccountInfo;
import app.channel.LabelValue;
import app.channel.QueueTrack;
import app.channel.MenuItem;
import app.channel.SceneCategory;
import app.channel.SceneItem;
import app.usen.codes.StatusCodes;
import app.command.CommandHandler;
import app.usen.compat.ReceiverCompat;
import billing.BillingManager;
import app.network.FavoriteChannelApi;
import app.network.AccountTask;
import app.network.UpdateInfo;
import app.statusbar.StatusBarHelper;
import app.statusbar.StatusBarHelper30;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides common behaviour of activity needed to be controlled by
 * {@link PlaybackManager}.
 */
public abstract class BaseActivity extends FragmentActivity implements
        PlaybackCallback, DialogResultListener {

    /**
     * Shared playback core, read from the application's static field in onCreate or on the first
     * pushActivity; showDialog, onResume and onStop use it, so it must be set before they run.
     */
    public PlaybackManager controller;

    /**
     * Mode-0 receiver registered on each onResume and unregistered in onPause; being final, the
     * same instance is registered and unregistered.
     */
    public final ConnectionReceiver connectionReceiver = new ConnectionReceiver(this, 0);

    /**
     * Mode-1 receiver for the restricts command action; it is non-null while registered and reset
     * to null after each unregister, so registerRestrictsReceiver can register it again later.
     */
    public ConnectionReceiver restrictsReceiver;

    /**
     * Account data kept from an auth result of 2 until the ERR_AUTHUNMATCH dialog is answered;
     * onDialogResult reads it and then clears it.
     */
    public AccountInfo pendingRequest = null;

    /**
     * Dialog built by showDialog while paused; onResume adds it and clears this field. When not
     * paused it is added and cleared within showDialog itself.
     */
    public AlertDialogFragment pendingDialog;

    /**
     * Set in onPause and cleared in onResume; showDialog checks it to decide between adding the
     * dialog now and leaving it pending.
     */
    public boolean paused;

    /**
     * Raw list of activity class names shared through the application; the last entry is the top
     * screen.
     */
    public List activityStack;

    /**
     * If the stack is not set yet, it and controller are fetched from the application first, the
     * same way onCreate does, before the name is appended.
     */
    public final void pushActivity (String name) {
        if (null == activityStack) {
            UsenApplication application = (UsenApplication) getApplication();
            controller = UsenApplication.core;
            activityStack = application.getActivityNames();
        }
        activityStack.add(name);
    }

    /**
     * Returns the last pushed name, or null for an empty stack; onPause, onResume and onDestroy
     * compare it with this class's name to tell whether this screen is on top.
     */
    public final String topActivity () {
        int size = activityStack.size();
        if (0 < size) {
            return (String) activityStack.get(size - 1);
        }
        return null;
    }

    /**
     * Dismiss {@link AlertDialogFragment} which has "id" value of argument which stores in arguments,
     * and remove pending fragment
     */
    public final void dismissDialog () {
        // dismissAllowingStateLoss lets this run after the state has been saved without throwing.
        DialogFragment dismissDialog = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag(String.valueOf(ALERT_DIALOG_FRAGMENT_ID));
        if (null != dismissDialog) {
            dismissDialog.dismissAllowingStateLoss();
        }
        // A pending dialog is dropped only when its id equals ALERT_DIALOG_FRAGMENT_ID.
        if (null != pendingDialog && ALERT_DIALOG_FRAGMENT_ID == pendingDialog.dialogId) {
            pendingDialog = null;
        }
    }

    /**
     * Show AlertDialogFragment
     * @param id ID of AlertDialogFragment
     * @param code String of error code
     */
    public final void showDialog (int id, String code) {
        // A non-empty code must resolve to a message, first from preferences, then from the
        // built-in table; otherwise nothing is shown. An empty code still shows a dialog with a
        // null message unless the Bluetooth remote is ready.
        String message = null;
        if ( ! TextUtils.isEmpty(code)) {
            // The stored message is tried first, so a saved message overrides the built-in table.
            message = controller.localStorage.getMessage(code);
            if (null == message) {
                // fall back to the built-in message of the code
                for (int value : StatusCodes.values(12)) {
                    // Entries are matched by their code string; the first entry whose codeOf
                    // equals the code supplies the message.
                    if (TextUtils.equals(code, StatusCodes.codeOf(value))) {
                        message = StatusCodes.messageOf(value);
                        break;
                    }
                }
            }
            // An unknown non-empty code shows nothing and sends no event.
            if (null == message) return;
        }

        UsenApplication application = (UsenApplication) getApplication ();
        BluetoothHelper bluetoothRemote = application.bluetoothRemote;
        // While the Bluetooth remote is ready the code goes out as an event. A code outside the event table
        // keeps reason 0, so it is sent and also shown locally.
        if (bluetoothRemote.isReady()) {
            if (TextUtils.isEmpty(code)) return;
            // The remote's first element is cast to the command handler that sends the event.
            CommandHandler commandHandler = (CommandHandler) bluetoothRemote.first;
            int reason = 0;
            // The event lookup uses a different StatusCodes group from the message lookup above,
            // so a code can have a message but no event number.
            for (int value : StatusCodes.values(18)) {
                if (TextUtils.equals(code, StatusCodes.codeOf(value))) {
                    reason = StatusCodes.numberOf(value);
                    break;
                }
            }
            commandHandler.sendEvent(reason, code, message);
            if (0 != reason)
                return;
        }

        // The dialog id and message reach AlertDialogFragment through its arguments bundle under
        // these two keys.
        Bundle args = new Bundle();
        args.putInt("extra_dialog_id", id);
        args.putString("extra_dialog_message", message);
        pendingDialog = AlertDialogFragment.newInstance(args);
        // Showing the no-account dialog also sends the core's finish command, whether the dialog
        // is added now or left pending.
        if (ERR_NOACCOUNT == id) {
            controller.sendFinishCommand ();
        }
        if (!paused) {  // if showing dialog when resumed,
            // or posting dialog when paused, inflate it as fragment 
            // in activity from onResume() once a pending dialog exists.
            FragmentManager fm = this.getSupportFragmentManager ();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The container id ALERT_DIALOG_FRAGMENT_ID is 0, so no layout view receives the
            // fragment; the tag is the dialog id as a string. commitAllowingStateLoss avoids an
            // exception if the state was already saved.
            fragmentTransaction.add(ALERT_DIALOG_FRAGMENT_ID,
                                           pendingDialog,
                                           String.valueOf(id));
            fragmentTransaction.commitAllowingStateLoss();
            // Cleared once handed to the transaction, so onResume does not add it a second time.
            pendingDialog = null;
        }
    }

    /**
     * Handle events to deal with authentication
     */
    @Override
    public void onAuthResult(int result, String error, AccountInfo data) {
        // Result 0 shows AI0003, 3 shows AE0004 and 9 shows the given error code, while 2 also
        // keeps the account data; any other result is ignored.
        switch (result) {
            case 0:
                showDialog(ERR_AUTHALIVE, AI0003);
                break;
            case 3:
                showDialog(ERR_MISMATCH, AE0004);
                break;
            case 2:
                // Stored before showDialog so the data is there when onDialogResult handles the
                // answer.
                pendingRequest = data;
                showDialog(ERR_AUTHUNMATCH, error);
                break;
            case 9:
                showDialog (ERR_AUTHALIVE, error);
                break;
            default:
                // DO NOTHING
                break;
        }
    }

    /**
     * Handle application errors with corresponding actions
     */
    public void handleError (int error, String additional) {
        // Errors 0, 1, 2 and 5 show the given code only when it is non-empty, 3 and 4 show fixed
        // codes, and others are ignored; every dialog here has the ERR_DISPATCH id.
        switch (error) {
        case 0:
        case 1:
        case 2:
        case 5:
            if (null != additional && 0 != additional.length()) {
                showDialog(ERR_DISPATCH, additional);
            }
            break;
        case 3:
            showDialog(ERR_DISPATCH, AE0003);
            break;
        case 4:
            showDialog(ERR_DISPATCH, AE0004);
            break;
            default:
                // DO NOTHING
                break;
        }
    }

    @Override
    public void onPlaylistLoaded(SceneItem sceneItem, ArrayList data) {
        // DO NOTHING
    }

    @Override
    public void onFailure(int type, String error) {
        // Failures of any type go through the same mapping as onError and onServiceError.
        handleError(type, error);
    }

    /**
     * Empty hook; onResume calls it with VISIBLE or GONE depending on the Bluetooth remote.
     */
    public void setProgressVisibility (int visibility) {
    }

    /**
     * Starts the login screen with playFlag and the data string of this activity's intent.
     */
    public final void openLogin (boolean playFlag) {
        Intent login = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK clears every activity of the task before the login
        // starts.
        login.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        login.putExtra("extra_play_flag", playFlag);
        Intent intent = getIntent();
        Uri uri = null;
        if (null != intent) {
            String uriString = intent.getDataString();
            if (null != uriString) {
                // Uri.Builder.appendPath encodes the whole data string as one path segment; it is
                // not parsed as a Uri.
                uri = new Uri.Builder().appendPath(uriString).build();
            }
        }
        if (null != uri)
            login.setData(uri);
        // Goes through this class's startActivity, so the login class name is pushed and the fade
        // transition applies.
        startActivity(login);
    }

    /**
     * Starts the splash screen the same way openLogin starts the login screen, with an optional
     * error code in place of the play flag.
     */
    public final void openSplash (String error) {
        Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent intent = getIntent();
        Uri uri = null;
        if (null != intent) {
            String uriString = intent.getDataString();
            if (null != uriString) {
                uri = new Uri.Builder().appendPath(uriString).build();
            }
        }
        if (null != uri)
            splashIntent.setData(uri);
        // The errorCode extra is set only for a non-empty error.
        if ( ! TextUtils.isEmpty(error)) {
            splashIntent.putExtra("errorCode", error);
        }
        startActivity(splashIntent);
    }

    @Override
    public void onDialogResult(
            int dialogId,
            int resultCode) {
        // Every answer first dismisses the shown dialog and drops a matching pending one.
        dismissDialog();
        switch (dialogId) {
        case ERR_AUTHUNMATCH:
            if (null != pendingRequest) {
                if ( resultCode == Dialog.BUTTON_POSITIVE ) {
                    // draftAccountFlag is parsed as an integer, and a non-numeric value throws
                    // NumberFormatException. A value of 1 logs in again with the stored hash and
                    // this device's ANDROID_ID; any other value turns on the account check, saves
                    // the login id and clears the account.
                    if (1 == Integer.parseInt(pendingRequest.draftAccountFlag)) {
                        controller.loginWithHash(
                                pendingRequest.loginId,
                                pendingRequest.hashPassword,
                                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    } else {
                        controller.setAccountCheck(true);
                        controller.localStorage.saveLoginId(pendingRequest.loginId);
                        controller.clearAccount();
                    }
                }
                // Cleared after any answer, positive or not.
                pendingRequest = null;
            }
            break;
        case ERR_MOVED:
            // Opens the update page through ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://www.music-app.example/app_update/android/"));
            startActivity(intent);
            break;
        case ERR_NOACCOUNT:
            // A calling BaseActivity sees RESULT_INVALIDATE in onActivityResult, sends the finish
            // command and finishes in turn, so the chain of screens unwinds.
            setResult(RESULT_INVALIDATE);
            finish();
            break;
            case ERR_PURCHASE: {
            // send the purchase receipt to the server
            PlaybackManager core = controller;
            // DelayedAction 4 is posted on the core's handler before the receipt request is built.
            core.handler.post(new DelayedAction(core, 4));
            Context context = core.appContext;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String sessionId = core.localStorage.getSessionId();
            LabelValue purchase = core.purchaseReceipt;
            FavoriteChannelApi apiListener = core.networkLoader;
            // The task's client gets the endpoint and the request parameters, and the task's owner
            // is the core's network loader.
            AccountTask task = new AccountTask(1);
            ChannelManager request = task.client = new ChannelManager();
            task.owner = apiListener;
            request.second = "api.music-app.example/service/secure_api/receipt/android.php?";
            String receiptData = purchase.label;
            byte[] receiptBytes = new byte[0];
            try {
                // UTF-8 is always available in Java, so the empty-array fallback is never used in
                // practice; NO_WRAP keeps the Base64 text on one line.
                receiptBytes = receiptData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String receipt = Base64.encodeToString(receiptBytes, Base64.NO_WRAP);
            task.client.putParam("receipt", receipt);
            task.client.putParam("signature", purchase.value);
            task.client.putParam("session_id", sessionId);
            task.client.putParam("device_id", androidId);
            // The task is run with an empty argument array.
            task.execute(new Integer[0]);
            break;
            }
        default:
            // DO NOTHING
            break;
        }
   }

    @Override
    public void onConfirmResult(boolean agreed) {
        // Declining shows the no-account dialog, which also sends the finish command.
        dismissDialog();
        if (!agreed) {
            showDialog (ERR_NOACCOUNT, AE0004);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the restricts receiver if this screen still holds it.
        if (null != restrictsReceiver) {
            unregisterReceiver(restrictsReceiver);
            restrictsReceiver = null;
        }
        // Pops only while this class's name is on top, so onDestroy does not remove another
        // screen's entry after finish has already popped this one.
        if (getClass().getName().equals(topActivity())) {
            popActivity();
        }
    }

    /**
     * Each finish pops the top entry, whatever it is, before the platform finishes the activity.
     */
    @Override
    public final void finish() {
        // keep the activity stack in sync
        popActivity();
        super.finish ();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Set first, so any dialog arriving from now on stays pending until onResume.
        paused = true;
        // A screen that is not on top gives up the restricts receiver, while the top screen keeps
        // it across pauses.
        if ( ! (getClass().getName().equals(topActivity()))) {
            if (null != restrictsReceiver) {
                unregisterReceiver(restrictsReceiver);
                restrictsReceiver = null;
            }
        }
        try {   // the receiver may not be registered
            unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException e) {
            // do nothing.
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Claims the core's callback slot; onStop releases it only if it still points here.
        controller.listener = this;
        paused = false;
        if (null != pendingDialog) {    // show pending dialog if needed
            FragmentManager fm = this.getSupportFragmentManager ();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(ALERT_DIALOG_FRAGMENT_ID,
                                           pendingDialog,
                                           String.valueOf(pendingDialog.dialogId));
            fragmentTransaction.commitAllowingStateLoss();
            pendingDialog = null;
        }
        // Only the top screen registers the restricts receiver here; the call returns at once if
        // it is already held.
        if (getClass().getName().equals(topActivity())) {
            registerRestrictsReceiver();
        }
        UsenApplication application = (UsenApplication) getApplication ();
        BluetoothHelper bluetoothRemote = application.bluetoothRemote;
        // The progress view is shown while the Bluetooth remote is ready, which matches back being ignored
        // in that state.
        setProgressVisibility(bluetoothRemote.isReady() ? View.VISIBLE : View.GONE);
        // The connection receiver is registered on every resume and removed again in onPause.
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("com.galreno.smart.sumahodeusen.action.connection_changed");
        // From API 33 registration goes through ReceiverCompat; older releases call
        // registerReceiver directly.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ReceiverCompat.registerContextCallback (this, connectionReceiver, connectionFilter);
        else
            registerReceiver(connectionReceiver, connectionFilter);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        Window window = getWindow();
        // The status bar style uses the API 30 helper from Android R onward and the older helper
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StatusBarHelper30.applyStyle(window, false);
        } else {
            StatusBarHelper.applyStyle(window, false);
        }
        // Sets up the same controller and stack that pushActivity sets up when they are missing.
        UsenApplication application = (UsenApplication) getApplication();
        controller = UsenApplication.core;
        activityStack = application.getActivityNames();

        // Every new screen registers the restricts receiver here, top or not; onPause later
        // removes it from screens that are not on top.
        registerRestrictsReceiver();
    }

    public final void registerRestrictsReceiver () {
        // Returns early when a receiver is already held, so the calls from onCreate and onResume
        // register it only once.
        if (null != restrictsReceiver) return;
        restrictsReceiver = new ConnectionReceiver(this, 1);
        IntentFilter intentFilter = new IntentFilter("com.galreno.smart.sumahodeusen.action.restrictscommand_act");
        // From API 33 registration goes through ReceiverCompat; older releases call
        // registerReceiver directly.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ReceiverCompat.registerContextReceiver (this, restrictsReceiver, intentFilter);
        else
            registerReceiver(restrictsReceiver, intentFilter);
    }

    @Override
    public final void onStop() {
        // A newer screen's onResume runs before this onStop, so the slot is cleared only if it
        // still refers to this activity.
        if (this == controller.listener)
            controller.listener = null;
        super.onStop ();
    }

    public final void popActivity () {
        // Removes the last name; an empty stack is left as it is.
        int count = activityStack.size();
        if (0 < count) {
            activityStack.remove(count - 1);
        }
    }

    /**
     * Starts the connection keyed by the account and this device
     */
    public final void startConnection () {
        PlaybackManager core = controller;
        // authState.first must hold an AccountInfo; its accountId and the device's ANDROID_ID make
        // up the key.
        String accountId = ((AccountInfo) core.authState.first).accountId;
        Context context = core.appContext;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        BillingManager connection = core.sessionHolder;
        // Acts only in state 0. State 3 (buy the subscription) is set before startConnection(), so
        // repeated calls are skipped.
        // The key joins account and device, e.g. "123" and "ab9f" give "123_ab9f".
        if (0 == connection.state) {
            String deviceKey = accountId + "_" + androidId;
            // Connects only when no connection object exists yet.
            if (null == connection.connection && 0 == connection.state) {
                connection.state = 3;
                // The connection receives the request code, this activity and the device key
                // before its startConnection runs.
                connection.requestCode = 4097;
                connection.activity = this;
                connection.deviceKey = deviceKey;
                connection.startConnection();
            } else {
                // An existing connection while in state 0 is reported as AE0006 rather than connecting
                // again.
                connection.onError(AE0006);
            }
        }
    }

    @Override
    public final void startActivityForResult (
            Intent intent,
            int requestCode) {
        // An explicit intent pushes its target's class name; an implicit intent has no component
        // and leaves the stack unchanged.
        ComponentName local = intent.getComponent ();
        if (null != local) {
            String name = local.getClassName ();
            pushActivity(name);
        }
        super.startActivityForResult (intent, requestCode);
    }

    @Override
    public final void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_INVALIDATE from a child screen sends the finish command, passes the same result
        // up and finishes, so every BaseActivity in the chain closes.
        if (RESULT_INVALIDATE == resultCode) {
            controller.sendFinishCommand();
            setResult(RESULT_INVALIDATE);
            finish ();
        }
    }

    @Override
    public final void startActivity (Intent intent) {
        ComponentName local = intent.getComponent ();
        if (null != local) {
            String name = local.getClassName ();
            pushActivity(name);
        }
        super.startActivity (intent);
        // The fade transition replaces the default animation for every start made through this
        // class.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed () {
        UsenApplication application = (UsenApplication) this.getApplication().getApplicationContext();
        BluetoothHelper bluetoothRemote = application.bluetoothRemote;
        // Back is ignored while the Bluetooth remote is ready.
        if (bluetoothRemote.isReady()) {
            // back is ignored while the Bluetooth remote is ready
        } else {
            super.onBackPressed ();
        }
    }

    @Override
    public void onPaymentResult(int result, int resultCode, String arg2, LabelValue repeatCode) {
        // 3 shows success or, given a code, failure. 1 verifies the repeat code on 0 and otherwise
        // requests a draft account (or logs in with the stored hash).
        switch (result) {
        case 3:
            if (0 == resultCode)
                showDialog(ERR_PURCHASE, AI0002);
            else {
                // A failure with an empty code shows nothing.
                if ( ! TextUtils.isEmpty(arg2)) {
                    showDialog(ERR_PURCHASEFAILED, arg2);
                }
            }
            break;
        case 1:
            if (0 == resultCode) {
                controller.verifyReceipt (repeatCode);
            } else {
                controller.registerDraftAccount();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onError(int error, String code) {
        handleError(error, code);
    }

    /**
     * Dialog ids passed to showDialog and matched in onDialogResult; ids with no case there (-1,
     * 6, 12 and 17) only dismiss the dialog.
     */
    private static final int ERR_PURCHASEFAILED = -1;
    private static final int ERR_MOVED = 5;
    private static final int ERR_MISMATCH = 6;
    private static final int ERR_NOACCOUNT = 11;
    private static final int ERR_DISPATCH = 12;
    private static final int ERR_AUTHALIVE = 17;
    private static final int ERR_PURCHASE = 19;
    private static final int ERR_AUTHUNMATCH = 20;

    /**
     * Result code which makes the activities finish
     */
    private static final int RESULT_INVALIDATE = -10;
    
    /**
     * ID of AlertDialogFragment
     */
    private static final int ALERT_DIALOG_FRAGMENT_ID = 0;

    /**
     * Status code strings that showDialog looks up for messages and events.
     */
    private static final String AE0003 = "AE0003";
    private static final String AI0002 = "AI0002";
    private static final String AE0006 = "AE0006";
    private static final String AI0003 = "AI0003";
    private static final String AE0004 = "AE0004";

    @Override
    public void onServiceError(int code, String name) {
        // Service errors share the same mapping in handleError.
        handleError(code, name);
    }

    /**
     * The remaining callbacks are empty defaults, so subclasses override only the ones they need.
     */
    @Override
    public void onListResult(int key,
                             String uri,
                             ArrayList data) {
    }

    @Override
    public void onNamedListLoaded(String tag,
                                  ArrayList list) {
    }

    @Override
    public void onListsLoaded(MenuItem group,
                              MenuItem category,
                              ArrayList list) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onEvent(String group,
                        int status,
                        boolean nameSet) {
    }

    @Override
    public void onToggle(boolean toggleState) {
    }

    @Override
    public void onImageLoaded(QueueTrack path,
                              Bitmap bitmap) {
    }

    @Override
    public void onDataLoaded(UpdateInfo loadState) {
    }

    @Override
    public void onErrorDetail(int errorCode,
                              String msg,
                              AccountInfo account) {
    }

    @Override
    public void onItemsLoaded(ArrayList list,
                              SceneCategory sceneCategory) {
    }

    @Override
    public void onSearchResult(ArrayList items,
                               String eventMsg,
                               String msg) {
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onStopped() {
    }
}
