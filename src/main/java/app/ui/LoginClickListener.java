/*
 * Handles clicks on the login screen, with the branch fixed by the action number given at
 * construction. Action 0 opens a fixed web address in an external viewer. Action 1 checks the
 * typed ID and password, then starts a login request. Action 2 either starts a billing connection
 * or registers a draft account. Any other value toggles the account-check option. Every branch
 * reads and writes state through the activity and its shared playback controller.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.bluetooth.ChannelManager;
import app.channel.AuthState;
import app.network.AuthTask;
import app.network.DeviceSession;
import app.network.FavoriteChannelApi;
import billing.BillingManager;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.view.CheckAreaView;

/**
 * ログイン.
 */

public final class LoginClickListener implements View.OnClickListener {

    /**
     * Selects the branch taken in onClick; any value other than 0, 1 and 2 falls to the
     * account-check toggle.
     */
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int type){
        action = type;
        activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                LoginActivity.hideKeyboard(activity);
                Uri uri=Uri.parse("http://streaming.example/faq_a/");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                activity.startActivity(i);
                break;
            case 1:
                LoginActivity.hideKeyboard(activity);
                CharSequence id = activity.loginIdView.getText();
                CharSequence password = activity.passwordView.getText();
                // The ID is checked first, so an empty password is reported with AE0002 only once
                // the ID is filled; both errors use dialog 12.
                if (id.length() == 0)
                    activity.showDialog(12, "AE0001");
                else if (password.length() == 0)
                    activity.showDialog(12, "AE0002");
                else {
                    // Dialog 0 is shown before the time-zone check, so the AE0007 path shows it
                    // and then dialog 12.
                    activity.showDialog(0, (String) null);
                    if (LoginActivity.isJapanTimeZone(activity)) {
                        activity.busy = true;
                        PlaybackManager controller = activity.mainController;
                        String loginId = id.toString();
                        String pass = password.toString();
                        boolean playFlag = activity.playFlag;
                        // The login ID is stored on the controller's auth state before the request
                        // is sent.
                        controller.authState.value = loginId;
                        FavoriteChannelApi api;
                        // The assignment inside the argument list keeps the network loader in api,
                        // which the AuthTask below also receives. The session carries the channel
                        // database version, the app version and the SDK level.
                        DeviceSession session = new DeviceSession(controller.localStorage.getChannelDbVersion(),
                                (api = controller.networkLoader).getAppVersion(), Build.VERSION.SDK_INT);
                        AuthTask task = new AuthTask(api, session, playFlag);
                        ChannelManager request = task.http;
                        // The request carries the raw ID and password under the uid and pwd
                        // parameters.
                        request.putParam("uid", loginId);
                        request.putParam("pwd", pass);
                        task.favoritesOnly = true;
                        request.second = "api.streaming.example/service/secure_api/login3.php?";
                        // The task starts only after the parameters, the favoritesOnly flag and
                        // the endpoint are all set on the request.
                        task.execute(3);
                    } else
                        activity.showDialog(12, "AE0007");
                }
                break;
            case 2:
                LoginActivity.hideKeyboard(activity);
                if (LoginActivity.isJapanTimeZone(activity)) {
                    activity.busy = true;
                    activity.showDialog(0, (String) null);
                    // If the login ID is missing or the stored hash_password is empty, the billing
                    // path is taken; when both are present, a draft account is registered instead.
                    if (activity.mainController.getLoginId().isEmpty()
                            || ((AuthState) activity.mainController.localStorage.settings).readString(
                                ((SharedPreferences) ((AuthState) activity.mainController.localStorage.settings).second), "hash_password").isEmpty()) {
                        BillingManager billing = activity.mainController.sessionHolder;
                        int state = billing.state;
                        // Nothing happens while billing state is nonzero. At state 0 with no
                        // connection, state moves to 1 and request code 4097 is set before
                        // startConnection; with a connection present, onError reports AE0006.
                        if (state == 0) {
                            if (billing.connection == null && state == 0) {
                                billing.state = 1;
                                billing.requestCode = 4097;
                                billing.startConnection();
                            } else {
                                billing.onError("AE0006");
                            }
                        }
                    } else
                        activity.mainController.registerDraftAccount();
                } else
                    activity.showDialog(12, "AE0007");
                break;
            default:
                CheckAreaView cav = activity.checkArea;
                PlaybackManager controller = cav.sharedState;
                // The checkbox is set from the stored value read back after the toggle, so it
                // shows what storage holds rather than the click alone.
                if (controller.localStorage.isAccountChecked())
                    controller.setAccountCheck(false);
                else
                    controller.setAccountCheck(true);
                cav.checkBox.setChecked(controller.localStorage.isAccountChecked());
                break;
        }

    }
}
