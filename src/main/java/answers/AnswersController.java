package answers;

import app.bluetooth.ChannelManager;
import app.lifecycle.FabricDefaults;
import app.common.CacheUtil;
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

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Builds the event pipeline and forwards session and activity lifecycle events to the flush task.
 */
public final class AnswersController
{

    public final EventsFlushTask eventsDispatcher;
    public final Dispatcher lifecycleHolder;
    public final ExecutorWrapper executorWrapper;
    public final Dispatcher settingsHolder;
    public final long installedAt;

    public AnswersController(EventsFlushTask eventsDispatcher, Dispatcher lifecycleHolder, ExecutorWrapper executorWrapper, Dispatcher settingsHolder, long installedAt)
    {
        this.eventsDispatcher = eventsDispatcher;
        this.lifecycleHolder = lifecycleHolder;
        this.executorWrapper = executorWrapper;
        this.settingsHolder = settingsHolder;
        this.installedAt = installedAt;
    }

    /**
     * All event work runs on one named single-thread scheduled executor, so submitted tasks run
     * one at a time, never in parallel.
     */
    public static AnswersController create(Kit kit, PrefixedContext prefixedcontext, SessionInfo sessionmetadatacollector, String versionCode, String versionName, long installedAt)
    {
        ChannelManager channelmanager = new ChannelManager(prefixedcontext, sessionmetadatacollector, versionCode, versionName);
        android.support.v4.media.session.q_2 lifecycleManager = new android.support.v4.media.session.q_2(9, prefixedcontext, new Dispatcher(kit, 1), false);
        FabricDefaults kit_crashlyticscore_logger = new FabricDefaults(Fabric.getLogger());
        Dispatcher dispatcher = new Dispatcher(prefixedcontext);
        java.util.concurrent.atomic.AtomicLong atomiclong = new java.util.concurrent.atomic.AtomicLong(1L);
        ScheduledExecutorService scheduledexecutorservice = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("Answers Events Handler", atomiclong));
        CacheUtil.registerExecutor("Answers Events Handler", scheduledexecutorservice);

        ExecutorWrapper executorWrapper = new ExecutorWrapper(scheduledexecutorservice);
        EventsSerializer eventsSerializer = new EventsSerializer(prefixedcontext);
        EventsFlushTask eventsflushtask =
                new EventsFlushTask(kit, prefixedcontext, lifecycleManager, channelmanager, kit_crashlyticscore_logger, scheduledexecutorservice, eventsSerializer);
        Dispatcher settingsDispatcher = new Dispatcher(prefixedcontext, "settings");
        return new AnswersController(eventsflushtask, dispatcher, executorWrapper, new Dispatcher(4, settingsDispatcher), installedAt);
    }

    /**
     * Removes every callback that startSession recorded, then queues task 0 on the flush task.
     */
    public final void unregisterActivityCallbacks()
    {
        android.support.v4.media.session.q_2 lifecycleManager = (android.support.v4.media.session.q_2)lifecycleHolder.target;
        if(lifecycleManager != null) {
            Iterator iterator = ((HashSet)lifecycleManager.e).iterator();
            while (iterator.hasNext()) {
                Application.ActivityLifecycleCallbacks activitylifecyclecallbacks = (Application.ActivityLifecycleCallbacks)iterator.next();
                ((Application)lifecycleManager.f).unregisterActivityLifecycleCallbacks(activitylifecyclecallbacks);
            }
        }
        EventsFlushTask eventsflushtask = eventsDispatcher;
        eventsflushtask.getClass();
        eventsflushtask.execute(new EventRunnable(eventsflushtask, 0));
    }

    /**
     * Queues task 2, registers activity callbacks when an application is available, and sends the
     * install event only on the first launch.
     */
    public final void startSession()
    {
        EventsFlushTask eventsflushtask = eventsDispatcher;
        eventsflushtask.getClass();
        eventsflushtask.execute(new EventRunnable(eventsflushtask, 2));
        ExecutorWrapper executorwrapper = executorWrapper;
        AnswersLifecycleListener lifecycleListener = new AnswersLifecycleListener(this, executorwrapper);
        android.support.v4.media.session.q_2 lifecycleManager = (android.support.v4.media.session.q_2)lifecycleHolder.target;
        if (lifecycleManager != null) {
            Application application = (Application)lifecycleManager.f;
            if (application != null) {
                ActivityLifecycleDelegate delegate = new ActivityLifecycleDelegate(lifecycleListener);
                // The delegate is recorded as well, so unregisterActivityCallbacks can remove it
                // later.
                application.registerActivityLifecycleCallbacks(delegate);
                ((HashSet)lifecycleManager.e).add(delegate);
            }
        }
        executorwrapper.listeners.add(this);
        // The flag defaults to false, so the install event is sent on the first session and again
        // whenever the preferences are cleared.
        boolean setLaunchEvent = ((SharedPreferences)((Dispatcher)settingsHolder.target).target).getBoolean("analytics_launched", false);
        if (!setLaunchEvent) {
            answers.SessionEventBuilder sessioneventbuilder = new answers.SessionEventBuilder(EventType.INSTALL);
            // installedAt is sent as a decimal string, for example 1500000000000 becomes
            // "1500000000000".
            Map details = Collections.singletonMap("installedAt", String.valueOf(installedAt));
            sessioneventbuilder.details = details;
            Fabric.getLogger().isLoggable(3, "Answers");
            eventsflushtask.submitEvent(sessioneventbuilder, false, true);
            ((SharedPreferences)((Dispatcher)settingsHolder.target).target).edit().putBoolean("analytics_launched", true).apply();
        }
    }

    /**
     * The activity's class name is the only detail. The event is submitted with both flags false,
     * unlike the install event.
     */
    public final void logActivityEvent(Activity activity, EventType eventtype) {
        {
            FabricDefaults logger = Fabric.getLogger();
            eventtype.name();
            logger.isLoggable(3, "Answers");
            Map details = Collections.singletonMap("activity", activity.getClass().getName());
            SessionEventBuilder sessioneventbuilder = new SessionEventBuilder(eventtype);
            sessioneventbuilder.details = details;
            eventsDispatcher.submitEvent(sessioneventbuilder, false, false);
        }
    }
}
