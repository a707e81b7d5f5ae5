package crash.report;

import app.lifecycle.FabricDefaults;
import app.lifecycle.Fabric;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records a crash, then always passes the exception to the previous handler so its behavior still
 * happens.
 */
public final class CrashlyticsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{

    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final AtomicBoolean handlingException;
    public final CrashlyticsCore crashlyticsCore;
    public final FabricDefaults logger;
    public final boolean handleSilently;

    public CrashlyticsUncaughtExceptionHandler(CrashlyticsCore crashlyticscore, FabricDefaults logger, boolean flag, Thread.UncaughtExceptionHandler uncaughtexceptionhandler)
    {
        handlingException = new AtomicBoolean(false);
        crashlyticsCore = crashlyticscore;
        this.logger = logger;
        handleSilently = flag;
        defaultHandler = uncaughtexceptionhandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
        Thread.UncaughtExceptionHandler uncaughtexceptionhandler = defaultHandler;
        AtomicBoolean atomicboolean = handlingException;
        // handlingException stays true for the whole handling, including the call to the previous
        // handler.
        atomicboolean.set(true);
        try
        {
            crashlyticsCore.handleException(logger, thread, throwable, handleSilently);
        }
        catch (Exception e)
        {
            // A failure while recording is logged and swallowed so that the previous handler still
            // runs.
            Fabric.getLogger().logError("CrashlyticsCore");
        }
        finally
        {
            Fabric.getLogger().isLoggable(3, "CrashlyticsCore");
            uncaughtexceptionhandler.uncaughtException(thread, throwable);
            // The flag is reset only after the previous handler returns. If that handler throws,
            // the flag stays set.
            atomicboolean.set(false);
        }
    }
}
