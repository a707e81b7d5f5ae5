package com.galreno.smart.sumahodeusen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;

import server.StubServer;

/**
 * The host's part for the start and the tests: the stand-in server, and activities started the way
 * the system starts them, while the app's background work runs and posts back to the main thread.
 */
public final class Host {
    private Host() {
    }

    public static void startServer() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app with the stand-in server and signs in on its login screen; returns the main screen. */
    public static MainActivity signIn(String id, String password) {
        startServer();
        Activity activity = follow(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), 5000);
        Assert.assertEquals(LoginActivity.class, activity.getClass());
        ((TextView) activity.findViewById(R.id.login_id)).setText(id);
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        activity = follow(activity, 5000);
        Assert.assertEquals(MainActivity.class, activity.getClass());
        return (MainActivity) activity;
    }

    /** Runs the main thread until the condition holds, or fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        for (long end = System.currentTimeMillis() + timeoutMillis; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            step();
        }
    }

    /**
     * Follows the activities the app starts from this one, each launched as the system would,
     * until none is started for quietMillis; returns the one reached.
     */
    public static Activity follow(Activity activity, long quietMillis) {
        for (long end = System.currentTimeMillis() + quietMillis; System.currentTimeMillis() < end; ) {
            step();
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
                end = System.currentTimeMillis() + quietMillis;
            }
        }
        return activity;
    }

    static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
