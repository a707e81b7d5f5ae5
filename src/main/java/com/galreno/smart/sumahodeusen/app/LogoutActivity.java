/*
 * Shows the logout confirmation layout and binds only its confirm button, to a ClickDispatcher of
 * kind 7 that holds this activity. Nothing else on the screen is bound here.
 */
package com.galreno.smart.sumahodeusen.app;

import android.os.Bundle;

import app.channel.ui.ClickDispatcher;
import app.ui.BaseActivity;

import com.galreno.smart.sumahodeusen.R;

/**
 * Asks before logging out. The logout button (logout_confirm_button) shows the progress dialog
 * and logs out; once done the manager takes the app back to the splash screen.
 */
public class LogoutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        findViewById(R.id.logout_confirm_button).setOnClickListener(new ClickDispatcher(7, this));
    }
}
