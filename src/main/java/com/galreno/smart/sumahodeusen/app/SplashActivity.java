/*
 * Decides where the app goes at launch: when the controller is already ready it forwards to the
 * main screen, continues login or opens the login screen, and otherwise it sets up the shared core
 * and shows the splash layout. initApp returns true only on the set-up path, and onCreate inflates
 * the layout only then. Errors, dialog results and the terms confirmation then move on to the main
 * screen or login.
 */
package com.galreno.smart.sumahodeusen.app;

import androidx.core.view.ViewCompat;

import app.core.AppContext;

import accessibility.AccessibilityDelegate;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Field;

import app.bluetooth.ChannelManager;

import app.ui.BaseActivity;
import app.ui.DelayedAction;
import app.ui.PlaybackManager;

import com.galreno.smart.sumahodeusen.R;

public class SplashActivity extends BaseActivity {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    @Override
    public final void onError(final int error, final String code) {
        this.handleError(error, code);
    }

    @Override
    public final void handleError(final int error, final String code) {
        // Error 1 opens login; every other error goes on to the main screen.
        if (error != 1) {
            this.launchMainActivity();
            return;
        }
        this.openLogin(false);
    }

    public final boolean initApp() {
        // popActivity runs first on both paths of initApp.
        this.popActivity();
        if (this.controller.isReady()) {
            // Returning false tells onCreate not to inflate the splash layout.
            if (this.getIntent() != null && this.controller.hasSessionId()) {
                this.launchMainActivity();
                return false;
            }
            if (this.controller.hasSessionId()) {
                this.controller.loginWithSequence();
                return false;
            }
            this.openLogin(false);
            return false;
        }
        else {
            ((UsenApplication)this.getApplication()).getClass();
            // With STREAM_MUSIC the volume keys adjust playback volume.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            final PlaybackManager core = UsenApplication.core;
            core.listener = this;
            // A core that is already ready gets a DelayedAction posted to its handler; otherwise
            // channel data is loaded first.
            if (core.isReady()) {
                core.handler.post(new DelayedAction(core, 0));
            }
            else {
                core.loadChannelData();
            }
            ((ChannelManager)core.localStorage.owner).getClass();
            // The off timer comes from preferences and defaults to 10800000 ms, which is three
            // hours.
            PlaybackManager.sessionTimeoutMillis = AppContext.getPreferences().getLong("off_timer", 10800000L);
            final UsenApplication application = (UsenApplication)this.getApplication();
            this.getString(R.string.screen_name_splash);
            application.getClass();
            return true;
        }
    }

    public final void launchMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isLaunch", true);
        final Intent launchIntent = this.getIntent();
        if (launchIntent != null) {
            final String dataString = launchIntent.getDataString();
            if (dataString != null) {
                // The launch data string becomes a path segment of a new URI, not the URI itself.
                intent.setData(new Uri.Builder().appendPath(dataString).build());
            }
            final String errorCode = launchIntent.getStringExtra("errorCode");
            // The error code is forwarded only when it is non-empty.
            if (!TextUtils.isEmpty(errorCode)) {
                intent.putExtra("errorCode", errorCode);
            }
        }
        this.startActivity(intent);
    }

    @Override
    public final void onDialogResult(final int dialogId, final int resultCode) {
        super.onDialogResult(dialogId, resultCode);
        // Results from dialogs 5 and 11 keep the user here; any other result continues to the main
        // screen.
        if (dialogId != 5 && dialogId != 11) {
            this.launchMainActivity();
        }
    }

    @Override
    public final void onConfirmResult(final boolean agreed) {
        super.onConfirmResult(agreed);
        if (!agreed) {
            return;
        }
        if (this.controller.hasSessionId()) {
            this.controller.loginWithSequence();
            return;
        }
        this.openLogin(false);
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (!this.initApp()) {
            return;
        }
        this.setContentView(R.layout.activity_splash);
        ViewCompat.setAccessibilityDelegate(this.findViewById(R.id.splash_logo), new AccessibilityDelegate(16));
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent repeats the whole routing decision of initApp.
        this.initApp();
    }
}
