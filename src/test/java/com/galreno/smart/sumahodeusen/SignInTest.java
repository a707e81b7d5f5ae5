package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void logInWithIdAndPassword() {
        Host.startServer();
        Activity activity = Host.follow(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), 5000);
        assertEquals(LoginActivity.class, activity.getClass());
        ((TextView) activity.findViewById(R.id.login_id)).setText("demo");
        ((TextView) activity.findViewById(R.id.login_password)).setText("demo1234");
        activity.findViewById(R.id.login_button).performClick();
        activity = Host.follow(activity, 5000);
        assertEquals(MainActivity.class, activity.getClass());
    }
}
