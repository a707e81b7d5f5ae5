/*
 * onCreate builds the login screen. It wires the FAQ link, the login and register buttons and the
 * remember-account row to LoginClickListener instances told apart by an index, and fills in the
 * login id from stored data. Requests come back through onEvent or onError, which both clear busy
 * so the back key works again. hideKeyboard and isJapanTimeZone are static helpers that take the
 * activity as an argument.
 */
package com.galreno.smart.sumahodeusen.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.TimeZone;

import app.channel.ui.ViewTouchHandler;
import app.ui.BaseActivity;
import app.ui.LoginClickListener;
import app.ui.PlaybackManager;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.view.CheckAreaView;

/**
 * Login screen: log in with login id and password, or start without an account (a draft account
 * or a purchase). The "remember account" row keeps the login id for the next time. The result
 * arrives as onEvent; a successful login goes on to the main screen.
 */
public class LoginActivity extends BaseActivity {

    /** Japan standard time, the only zone the service is offered in. */
    public static final int JAPAN_OFFSET_MILLIS = 9 * 60 * 60 * 1000;

    /** The login id field. */
    public TextView loginIdView;
    /** The password field. */
    public TextView passwordView;
    public CheckAreaView checkArea;
    public PlaybackManager mainController;
    /** Passed on to the login request: play the channel once logged in. */
    public boolean playFlag;
    /** From a request being sent until its result arrives. */
    public boolean busy;

    /**
     * Closes the keyboard and takes the focus off the fields before a button acts.
     */
    public static void hideKeyboard(LoginActivity activity) {
        // With no focused view there is no window token to pass, so nothing is done.
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }

    public static boolean isJapanTimeZone(LoginActivity activity) {
        // Only the raw offset is compared, so daylight saving plays no part: any zone at UTC+9,
        // 32400000 ms, passes.
        return TimeZone.getDefault().getRawOffset() == JAPAN_OFFSET_MILLIS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.mainController = this.controller;
        // The flag is false when the intent carries no extra_play_flag.
        this.playFlag = getIntent().getBooleanExtra("extra_play_flag", false);
        this.loginIdView = (TextView) findViewById(R.id.login_id);
        this.passwordView = (TextView) findViewById(R.id.login_password);
        this.checkArea = (CheckAreaView) findViewById(R.id.check_area);
        // Each view gets its own LoginClickListener index: 0 FAQ link, 1 login, 2 register, 3
        // check area.
        findViewById(R.id.faq_link).setOnClickListener(new LoginClickListener(this, 0));
        findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this, 1));
        findViewById(R.id.register_button).setOnClickListener(new LoginClickListener(this, 2));
        this.checkArea.setOnClickListener(new LoginClickListener(this, 3));
        this.checkArea.syncChecked();
        // The contract link reacts to touches through ViewTouchHandler kind 2 rather than to
        // clicks.
        findViewById(R.id.contract_link).setOnTouchListener(new ViewTouchHandler(2, this));
        // The account id is filled in only while "remember account" is on.
        String accountId = this.mainController.getAccountId();
        // TextUtils.isEmpty covers both a null and an empty id, so either leaves the field blank.
        if (this.mainController.localStorage.isAccountChecked() && !TextUtils.isEmpty(accountId)) {
            this.loginIdView.setText(accountId);
        }
    }

    /**
     * The outcome of a login: results 0 and 2 are logged in and open the main screen, with the
     * link this screen was opened with; any other result is shown as its error.
     */
    @Override
    public void onEvent(String code, int result, boolean playRequested) {
        // busy is cleared and the dialog dismissed before the branch, so both happen on success
        // and failure alike.
        this.busy = false;
        dismissDialog();
        if (result == 0 || result == 2) {
            Intent main = new Intent(this, MainActivity.class);
            // The main screen is told it was launched from here, and any link this screen was
            // opened with is passed on as its intent data.
            main.putExtra("isLaunch", true);
            Uri data = getIntent().getData();
            if (data != null) {
                main.setData(data);
            }
            // finish pops the top name of the activity stack, so it goes before the main screen
            // is pushed.
            finish();
            startActivity(main);
            return;
        }
        handleError(result, code);
    }

    @Override
    public void onError(int error, String code) {
        // busy is cleared before BaseActivity reports the error, so back works again afterwards.
        this.busy = false;
        super.onError(error, code);
    }

    /** Back is ignored while a request is on its way. */
    @Override
    public void onBackPressed() {
        if (this.busy) {
            return;
        }
        super.onBackPressed();
    }
}
