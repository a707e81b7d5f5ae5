package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;

import app.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Signs in as SignInTest does and returns the main screen. */
    static MainActivity signIn() {
        Host.startServer();
        Activity activity = Host.follow(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), 5000);
        assertEquals(LoginActivity.class, activity.getClass());
        ((TextView) activity.findViewById(R.id.login_id)).setText("demo");
        ((TextView) activity.findViewById(R.id.login_password)).setText("demo1234");
        activity.findViewById(R.id.login_button).performClick();
        activity = Host.follow(activity, 5000);
        assertEquals(MainActivity.class, activity.getClass());
        return (MainActivity) activity;
    }

    static SettingsFragment openSettings(MainActivity main) {
        main.findViewById(R.id.btm3).performClick();
        Host.follow(main, 500);
        SettingsFragment settings = (SettingsFragment) main.getFragment(3);
        assertTrue(settings.isVisible());
        return settings;
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        MainActivity main = signIn();
        SettingsFragment settings = openSettings(main);
        settings.rootView.findViewById(R.id.faq_layout).performClick();
        Intent faq = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("http://info.example/faq/?utm_source=appli&utm_medium=andrd_setting_faq&utm_campaign=linkclick_appli", faq.getDataString());
    }
}
