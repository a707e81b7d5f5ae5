/*
 * Handles uncaught exceptions by passing each one to CrashlyticsCore.handleException and then to
 * the handler it wraps. It uses the same thread and throwable, and it raises a flag for the
 * duration.
 */
package crash.report;

import app.lifecycle.FabricDefaults;
import app.lifecycle.Fabric;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CrashlyticsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{

    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final AtomicBoolean handlingException;
    public final CrashlyticsCore crashlyticsCore;
    public final FabricDefaults logger;
    public final boolean handleSilently;

    public CrashlyticsUncaughtExceptionHandler(CrashlyticsCore crashlyticsCore, FabricDefaults logger, boolean handleSilently, Thread.UncaughtExceptionHandler defaultHandler)
    {
        handlingException = new AtomicBoolean(false);
        this.crashlyticsCore = crashlyticsCore;
        this.logger = logger;
        this.handleSilently = handleSilently;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
        // The flag is raised before any crash processing starts.
        handlingException.set(true);
        try
        {
            // Any Exception thrown while recording the crash is logged and swallowed. The finally
            // block runs the wrapped handler even if an Error escapes.
            crashlyticsCore.handleException(logger, thread, throwable, handleSilently);
        }
        catch (Exception e)
        {
            Fabric.getLogger().logError("CrashlyticsCore");
        }
        finally
        {
            Fabric.getLogger().isLoggable(Log.DEBUG, "CrashlyticsCore");
            // defaultHandler must be non-null. The flag is cleared only after it returns, so if it
            // throws, the flag stays true.
            defaultHandler.uncaughtException(thread, throwable);
            handlingException.set(false);
        }
    }
}
