/*
 * Wires up the analytics event pipeline and feeds it session and activity events. create builds
 * the collaborators around one single-threaded scheduled executor, which the background manager
 * and the events handler share. startSession queues task 2 on the handler and registers an
 * activity lifecycle delegate on the Application. It records that delegate so
 * unregisterActivityCallbacks can remove it later, and it submits a one-time INSTALL event guarded
 * by the "analytics_launched" preference. logActivityEvent submits an event of the given type
 * whose details hold the activity's class name.
 */
package answers;

import app.bluetooth.ChannelManager;
import app.lifecycle.FabricDefaults;
import app.common.CommonUtils;
import app.common.NamedThreadFactory;
import app.common.SessionInfo;
import app.lifecycle.ActivityLifecycleDelegate;
import app.lifecycle.Dispatcher;
import app.lifecycle.Fabric;
import app.lifecycle.Kit;
import app.lifecycle.PrefixedContext;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Builds the event pipeline and forwards session and activity lifecycle events to the events
 * handler.
 */
public final class AnswersController
{

    public final AnswersEventsHandler eventsHandler;
    public final Dispatcher lifecycleHolder;
    public final BackgroundManager backgroundManager;
    public final Dispatcher settingsHolder;
    public final long installedAt;

    public AnswersController(AnswersEventsHandler eventsHandler, Dispatcher lifecycleHolder, BackgroundManager backgroundManager, Dispatcher settingsHolder, long installedAt)
    {
        this.eventsHandler = eventsHandler;
        this.lifecycleHolder = lifecycleHolder;
        this.backgroundManager = backgroundManager;
        this.settingsHolder = settingsHolder;
        this.installedAt = installedAt;
    }

    public static AnswersController create(Kit kit, PrefixedContext context, SessionInfo sessionInfo, String versionCode, String versionName, long installedAt)
    {
        ChannelManager metadataCollector = new ChannelManager(context, sessionInfo, versionCode, versionName);
        app.lifecycle.KitHelper filesProvider = new app.lifecycle.KitHelper(9, context, new Dispatcher(kit, 1), false);
        FabricDefaults requestFactory = new FabricDefaults(Fabric.getLogger());
        Dispatcher lifecycleHolder = new Dispatcher(context);
        // A single-threaded executor runs submitted tasks one at a time, in order. The same
        // executor is handed to BackgroundManager and AnswersEventsHandler below.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("Answers Events Handler", new java.util.concurrent.atomic.AtomicLong(1L)));
        CommonUtils.registerExecutor("Answers Events Handler", executor);

        BackgroundManager backgroundManager = new BackgroundManager(executor);
        EventsSerializer eventsSerializer = new EventsSerializer(context);
        AnswersEventsHandler eventsHandler =
                new AnswersEventsHandler(kit, context, filesProvider, metadataCollector, requestFactory, executor, eventsSerializer);
        Dispatcher settingsDispatcher = new Dispatcher(context, "settings");
        // The settings dispatcher is wrapped in a second Dispatcher. startSession reaches the
        // SharedPreferences through settingsHolder.target.target, so this two-level nesting must
        // be kept.
        return new AnswersController(eventsHandler, lifecycleHolder, backgroundManager, new Dispatcher(4, settingsDispatcher), installedAt);
    }

    /**
     * Removes every callback that startSession recorded, then queues task 0 on the events handler.
     */
    public final void unregisterActivityCallbacks()
    {
        // The helper's first field holds the set of delegates that startSession added, and its
        // second field holds the Application they were registered with. When the target is null,
        // only the handler task is queued.
        app.lifecycle.KitHelper lifecycleManager = (app.lifecycle.KitHelper)lifecycleHolder.target;
        if(lifecycleManager != null) {
            Iterator iterator = ((HashSet)lifecycleManager.first).iterator();
            while (iterator.hasNext()) {
                Application.ActivityLifecycleCallbacks callbacks = (Application.ActivityLifecycleCallbacks)iterator.next();
                ((Application)lifecycleManager.second).unregisterActivityLifecycleCallbacks(callbacks);
            }
        }
        AnswersEventsHandler handler = eventsHandler;
        // getClass() here only forces a NullPointerException if the handler is null, before the
        // task is built.
        handler.getClass();
        handler.execute(new EventRunnable(handler, 0));
    }

    /**
     * Each call creates and registers a new delegate, so calling this twice leaves two delegates
     * registered until unregisterActivityCallbacks runs.
     */
    public final void startSession()
    {
        AnswersEventsHandler handler = eventsHandler;
        handler.getClass();
        handler.execute(new EventRunnable(handler, 2));
        AnswersLifecycleListener lifecycleListener = new AnswersLifecycleListener(this, backgroundManager);
        app.lifecycle.KitHelper lifecycleManager = (app.lifecycle.KitHelper)lifecycleHolder.target;
        if (lifecycleManager != null) {
            Application application = (Application)lifecycleManager.second;
            if (application != null) {
                // The same delegate instance is registered and stored in the set, so
                // unregisterActivityCallbacks can remove exactly what was added.
                ActivityLifecycleDelegate delegate = new ActivityLifecycleDelegate(lifecycleListener);
                application.registerActivityLifecycleCallbacks(delegate);
                ((HashSet)lifecycleManager.first).add(delegate);
            }
        }
        // Registers this controller as a listener of the background manager.
        backgroundManager.listeners.add(this);
        // The preference defaults to false, so the first session on a fresh install submits
        // INSTALL. The flag is then set, so later sessions skip this block.
        boolean launched = ((SharedPreferences)((Dispatcher)settingsHolder.target).target).getBoolean("analytics_launched", false);
        if (!launched) {
            SessionEventBuilder builder = new SessionEventBuilder(EventType.INSTALL);
            // installedAt is sent as a decimal string: for example, 1500000000000L becomes
            // "1500000000000".
            Map details = Collections.singletonMap("installedAt", String.valueOf(installedAt));
            builder.details = details;
            Fabric.getLogger().isLoggable(Log.DEBUG, "Answers");
            // The install event is submitted with the flags false, true, while activity events use
            // false, false.
            handler.submitEvent(builder, false, true);
            ((SharedPreferences)((Dispatcher)settingsHolder.target).target).edit().putBoolean("analytics_launched", true).apply();
        }
    }

    /**
     * activity must be non-null, because its class name is read for the details map.
     */
    public final void logActivityEvent(Activity activity, EventType eventType) {
        {
            FabricDefaults logger = Fabric.getLogger();
            eventType.name();
            logger.isLoggable(Log.DEBUG, "Answers");
            Map details = Collections.singletonMap("activity", activity.getClass().getName());
            SessionEventBuilder builder = new SessionEventBuilder(eventType);
            builder.details = details;
            eventsHandler.submitEvent(builder, false, false);
        }
    }
}
