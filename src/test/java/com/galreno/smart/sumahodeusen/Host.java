/*
 * Helpers that run the app under Robolectric. They start the server, launch activities from their
 * intents and follow the chain from splash to login to main. Waiting is built on step(): it sleeps
 * 20 ms so other threads can post, then idles the main looper. All deadlines use wall-clock time.
 * screen keeps the controller of the last launch. PlayerService plays the system's role for the
 * player service, delivering queued start intents to a single service instance.
 */
package com.galreno.smart.sumahodeusen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;
import com.galreno.smart.sumahodeusen.app.UsenMusicPlayerService;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.StubServer;

/**
 * The host's part for the start and the tests: the stand-in server, and activities started the way
 * the system starts them, while the app's background work runs and posts back to the main thread.
 */
public final class Host {
    private Host() {
    }

    /** Starts the stand-in server, if it is not running yet; returns it. */
    public static StubServer startServer() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            // StubServer.start throws checked exceptions; wrapping them lets callers skip a throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The controller of the activity launch created last, so that a test can send that screen
     * away and bring it back.
     */
    public static ActivityController<? extends Activity> screen;

    /** Creates, starts and resumes the activity the intent names; its controller is kept in screen. */
    public static Activity launch(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit: an
            // implicit one has a null component and fails here with a NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Robolectric's setup() takes the activity through create, start, post-create and
            // resume, and makes it visible.
            screen = Robolectric.buildActivity(type, intent).setup();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app with the stand-in server and signs in on its login screen; returns the main screen. */
    public static MainActivity signIn(String id, String password) {
        return signIn(new Intent(Intent.ACTION_MAIN), id, password);
    }

    /** As signIn(id, password), from a launch with the given intent, stopping at the main screen. */
    public static MainActivity signIn(Intent launch, String id, String password) {
        startServer();
        // reach returns whatever it holds when 30 s run out, so the assertion is what turns a
        // missing login screen into a failure.
        Activity activity = reach(Robolectric.buildActivity(SplashActivity.class, launch).setup().get(), LoginActivity.class);
        Assert.assertEquals(LoginActivity.class, activity.getClass());
        // logIn returns the login screen itself, so following starts from there and must arrive at
        // the main screen.
        activity = reach(logIn(activity, id, password), MainActivity.class);
        Assert.assertEquals(MainActivity.class, activity.getClass());
        return (MainActivity) activity;
    }

    /** Fills in the login screen's id and password and presses its button; returns the login screen. */
    public static Activity logIn(Activity login, String id, String password) {
        ((TextView) login.findViewById(R.id.login_id)).setText(id);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Runs the main thread until the condition holds, or fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The condition is tested before every step, so a condition that already holds returns
        // without idling the looper. The deadline is only checked after a false result, so the
        // last step can end slightly past the timeout.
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
        // The quiet window restarts on every launch. With quietMillis 200, a splash that starts
        // the login screen after 150 ms is followed, and then another 200 ms must pass with no
        // start. Only the latest activity is returned.
        for (long end = System.currentTimeMillis() + quietMillis; System.currentTimeMillis() < end; ) {
            step();
            // Starts are queued on the application's shadow no matter which activity made them,
            // and each is taken once.
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
                end = System.currentTimeMillis() + quietMillis;
            }
        }
        return activity;
    }

    /**
     * Follows the activities the app starts from this one until one of that type is reached, or
     * for at most 30 seconds; returns the one reached.
     */
    public static Activity reach(Activity activity, Class<? extends Activity> type) {
        // Each pass follows until a 200 ms quiet window passes. The loop ends once the activity
        // has the wanted type or 30 s have passed, so callers must check the type.
        for (long end = System.currentTimeMillis() + 30000; !type.isInstance(activity) && System.currentTimeMillis() < end; ) {
            activity = follow(activity, 200);
        }
        return activity;
    }

    /**
     * The system's part for the app's player service: each intent the app starts it with reaches
     * onStartCommand of one UsenMusicPlayerService, created with the first of them.
     */
    public static final class PlayerService {
        /**
         * Stays null until the first start intent arrives; calling get() before then throws a
         * NullPointerException.
         */
        ServiceController<UsenMusicPlayerService> controller;
        /**
         * Incremented before each start command, so the ids run 1, 2, 3 and so on.
         */
        int startId;

        /** Hands the service the intents started since the last call; always true. */
        public boolean serve() {
            // Drains every queued service start. The first intent also creates the service, and
            // every intent, the first included, reaches onStartCommand.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (controller == null) {
                    controller = Robolectric.buildService(UsenMusicPlayerService.class, intent).create();
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            }
            // Returning true lets serve() be chained with && in front of a condition.
            return true;
        }

        /** Runs the main thread until the condition holds, serving the service before each check. */
        public void waitFor(BooleanSupplier condition, long timeoutMillis) {
            // Serving before each check means intents the app sends while a test waits still reach
            // the service.
            Host.waitFor(() -> serve() && condition.getAsBoolean(), timeoutMillis);
        }

        /** The service, once the app has started it. */
        public UsenMusicPlayerService get() {
            return controller.get();
        }
    }

    /**
     * The sleep gives background threads time to run and post to the main thread. idle() then runs
     * every task due on the main looper. An interrupt is kept as the thread's flag rather than
     * thrown.
     */
    static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
