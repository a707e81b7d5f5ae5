package crash.report;

import app.lifecycle.Dispatcher;
import app.lifecycle.Fabric;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Runs one of two actions chosen by taskId: 0 persists settings, and any other value deletes a
 * file.
 */
public final class CrashlyticsTask implements Callable
{

    public final int taskId;
    public final CrashlyticsCore crashlyticsCore;

    public CrashlyticsTask(CrashlyticsCore crashReporter, int i)
    {
        taskId = i;
        crashlyticsCore = crashReporter;
    }

    @Override
    public final Object call()
    {
        // Every id other than 0 falls through to the default branch, negatives included.
        switch(taskId){
            default:
                return deleteSessionPrefCache();
            case 0:
                return persistSettings();
        }
    }

    private Object persistSettings() {
        crashlyticsCore.core.createMarker();
        Fabric.getLogger().isLoggable(3, "CrashlyticsCore");
        return null;
    }

    /**
     * Returns FALSE when the file is absent, cannot be deleted, or an exception is thrown. Errors
     * are logged and never rethrown.
     */
    private Object deleteSessionPrefCache() {
        Boolean flag = Boolean.FALSE;
        try {
            app.lifecycle.KitHelper core = crashlyticsCore.core;
            flag = Boolean.valueOf((new File(((Dispatcher)core.second).getDirectory(), (String)core.first)).delete());
            Fabric.getLogger().isLoggable(3, "CrashlyticsCore");
        } catch (Exception e) {
            Fabric.getLogger().logError("CrashlyticsCore");
            flag = Boolean.FALSE;
        }
        return flag;
    }
}
