/*
 * Keeps process-wide state in static fields. instance is volatile, so a value set on one thread is
 * visible to others, and the logger exists from class loading on and is never replaced.
 */
package app.lifecycle;

import java.lang.ref.WeakReference;

/**
 * Holder of the kits' shared state: the running instance, the activity last seen in front and the
 * logger every kit writes through.
 */
public class Fabric {
    /** The running instance; null until one is set up. */
    public static volatile Fabric instance;

    /**
     * Package-private, so code outside app.lifecycle reaches it only through getLogger.
     */
    static final FabricDefaults logger = new FabricDefaults();

    /** The last activity created, started or resumed; weak so that it can still be collected. */
    public WeakReference currentActivity;

    /**
     * The one logger shared by all kits, whether or not an instance is running.
     */
    public static FabricDefaults getLogger() {
        return logger;
    }
}
