/*
 * Wraps an action on crashlyticsCore's marker as a Callable so it can run on an executor. Creating
 * returns null, and deleting returns whether the file was removed.
 */
package crash.report;

import app.lifecycle.Dispatcher;
import app.lifecycle.Fabric;

import android.util.Log;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Runs one of two actions chosen by taskId: 0 creates the initialization marker file, and any
 * other value deletes it.
 */
public final class CrashlyticsTask implements Callable
{

    public final int taskId;
    public final CrashlyticsCore crashlyticsCore;

    public CrashlyticsTask(CrashlyticsCore crashlyticsCore, int taskId)
    {
        this.taskId = taskId;
        this.crashlyticsCore = crashlyticsCore;
    }

    @Override
    public final Object call()
    {
        // Every taskId other than 0, including negative values, falls to the default branch and
        // deletes.
        switch(taskId){
            default:
                return deleteMarker();
            case 0:
                return createMarker();
        }
    }

    private Object createMarker() {
        crashlyticsCore.marker.createMarker();
        Fabric.getLogger().isLoggable(Log.DEBUG, "CrashlyticsCore");
        return null;
    }

    private Object deleteMarker() {
        Boolean deleted = Boolean.FALSE;
        try {
            app.lifecycle.KitHelper marker = crashlyticsCore.marker;
            // The marker path is rebuilt from the helper, with second supplying the directory and
            // first the file name.
            deleted = Boolean.valueOf((new File(((Dispatcher)marker.second).getDirectory(), (String)marker.first)).delete());
            Fabric.getLogger().isLoggable(Log.DEBUG, "CrashlyticsCore");
        } catch (Exception e) {
            Fabric.getLogger().logError("CrashlyticsCore");
            deleted = Boolean.FALSE;
        }
        return deleted;
    }
}
