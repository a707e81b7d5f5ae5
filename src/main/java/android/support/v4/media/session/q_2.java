package android.support.v4.media.session;

import Q.V_2;

import answers.SessionEventFileManager;
import app.bluetooth.ChannelRepository;
import app.lifecycle.FabricDefaults;
import app.common.QueueFile;
import app.lifecycle.Dispatcher;
import app.lifecycle.Fabric;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * Several small jobs in one class; role tells which one an instance does, and e and f hold what
 * that job works on:
 * <ul>
 * <li>0, from the Application constructor: the activity callbacks registered on an application;
 * e is the HashSet of callbacks, f the Application.</li>
 * <li>9: opens the Answers events files; e is the kit's context, f the Dispatcher of the kit's
 * files directory.</li>
 * <li>18: reads queue file elements one after another into one buffer; e is the byte[] buffer, f
 * an int[1] holding the next write offset.</li>
 * <li>a marker file: e is its name, f the Dispatcher of its directory (g).</li>
 * <li>a crash report request: e is the API key, f the CrashReport.</li>
 * <li>a fixed version (d): e is the version string.</li>
 * <li>an event log (w): events are written to the system log under the tag e.</li>
 * </ul>
 */
public class q_2 implements QueueFile.ElementReader, V_2 {
    public final int role;
    public Object e;
    public Object f;

    public q_2(Application application) {
        this.role = 0;
        this.e = new HashSet();
        this.f = application;
    }

    public q_2(int role, Object e, Object f, boolean unused) {
        this.role = role;
        this.e = e;
        this.f = f;
    }

    /**
     * Role 18: copies the element into the buffer at the offset and moves the offset past it.
     */
    @Override
    public void read(InputStream in, int length) throws IOException {
        byte[] buffer = (byte[]) e;
        int[] offset = (int[]) f;
        int read = 0;
        while (read < length) {
            int n = in.read(buffer, offset[0] + read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        offset[0] += read;
    }

    /**
     * Role 9: the files manager of the Answers events. Events are queued in
     * "session_analytics.tap" in the kit's files directory; full files go to
     * "session_analytics_to_send" there.
     */
    public SessionEventFileManager openEventFiles(FabricDefaults logger) throws IOException {
        File directory = ((Dispatcher) f).getDirectory();
        if (directory == null) {
            throw new IOException("No files directory for Answers events");
        }
        File workingFile = new File(directory, "session_analytics.tap");
        File targetDirectory = new File(directory, "session_analytics_to_send");
        targetDirectory.mkdirs();
        ChannelRepository fileStore = new ChannelRepository();
        fileStore.data = new QueueFile(workingFile);
        fileStore.settings = workingFile;
        fileStore.extra = targetDirectory;
        return new SessionEventFileManager((Context) e, logger, logger, fileStore);
    }

    /**
     * Marker role: creates the marker file. True when it was created now, false when it already
     * existed or could not be made.
     */
    public boolean g() {
        try {
            return new File(((Dispatcher) f).getDirectory(), (String) e).createNewFile();
        } catch (Exception ex) {
            Fabric.getLogger().logError("CrashlyticsCore");
            return false;
        }
    }

    /**
     * Version role: the version this instance was made with.
     */
    @Override
    public String d() {
        return (String) e;
    }

    /**
     * Event log role: writes the event to the system log.
     */
    public void w(Object event) {
        Log.v(String.valueOf(e), String.valueOf(event));
    }
}
