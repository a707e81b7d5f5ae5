/*
 * Each method casts first and second to the types its own job expects, and no method checks role,
 * so the caller picks the job by choosing which method to call. A method called on an instance
 * built for another job fails with a ClassCastException. The Application constructor always gives
 * role 0 with a fresh empty callback set, while the four-argument constructor stores whatever it
 * is given. The same class serves as a QueueFile element reader, a version provider, a marker
 * creator, a log sink and an events file opener.
 */
package app.lifecycle;

import app.command.VersionProvider;

import answers.SessionEventFileManager;
import app.bluetooth.ChannelRepository;
import app.common.QueueFile;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * Several small jobs in one class; role tells which one an instance does, and first and second hold what
 * that job works on:
 * <ul>
 * <li>0, from the Application constructor: the activity callbacks registered on an application;
 * first is the HashSet of callbacks, second the Application.</li>
 * <li>9: opens the Answers events files; first is the kit's context, second the Dispatcher of the kit's
 * files directory.</li>
 * <li>18: reads queue file elements one after another into one buffer; first is the byte[] buffer,
 * second an int[1] holding the next write offset.</li>
 * <li>a marker file: first is its name, second the Dispatcher of its directory (createMarker).</li>
 * <li>a crash report request: first is the API key, second the CrashReport.</li>
 * <li>a fixed version (getVersion): first is the version string.</li>
 * <li>an event log (log): events are written to the system log under the tag first.</li>
 * </ul>
 */
public class KitHelper implements QueueFile.ElementReader, VersionProvider {
    public final int role;
    public Object first;
    public Object second;

    public KitHelper(Application application) {
        this.role = 0;
        this.first = new HashSet();
        this.second = application;
    }

    /**
     * The boolean is ignored, and role, first and second are stored unchecked, so a mismatch
     * between role and the objects shows up only when a method casts them.
     */
    public KitHelper(int role, Object first, Object second, boolean unused) {
        this.role = role;
        this.first = first;
        this.second = second;
    }

    /**
     * Role 18: copies the element into the buffer at the offset and moves the offset past it.
     */
    @Override
    public void read(InputStream in, int length) throws IOException {
        byte[] buffer = (byte[]) first;
        int[] offset = (int[]) second;
        int read = 0;
        // InputStream.read may return fewer bytes than asked, so this loops until length bytes are
        // copied. At end of stream it stops early, and the offset moves only by what arrived. E.g.
        // offset 10, length 6 and reads of 4 then 2 leave offset 16. The buffer must have room up
        // to offset plus length, or read throws IndexOutOfBoundsException.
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
        File directory = ((Dispatcher) second).getDirectory();
        if (directory == null) {
            throw new IOException("No files directory for Answers events");
        }
        File workingFile = new File(directory, "session_analytics.tap");
        File targetDirectory = new File(directory, "session_analytics_to_send");
        // mkdirs returns false when the directory already exists; the result is not checked, and
        // the manager is built either way.
        targetDirectory.mkdirs();
        ChannelRepository fileStore = new ChannelRepository();
        fileStore.data = new QueueFile(workingFile);
        fileStore.settings = workingFile;
        fileStore.extra = targetDirectory;
        // logger is passed for two constructor parameters. An IOException from opening the
        // QueueFile above propagates before this point.
        return new SessionEventFileManager((Context) first, logger, logger, fileStore);
    }

    /**
     * Marker role: creates the marker file. True when it was created now, false when it already
     * existed or could not be made.
     */
    public boolean createMarker() {
        try {
            return new File(((Dispatcher) second).getDirectory(), (String) first).createNewFile();
        } catch (Exception ex) {
            // Any exception, such as an IOException or SecurityException from createNewFile, ends
            // as false after one log call that carries only the tag.
            Fabric.getLogger().logError("CrashlyticsCore");
            return false;
        }
    }

    /**
     * Version role: the version this instance was made with.
     */
    @Override
    public String getVersion() {
        return (String) first;
    }

    /**
     * Event log role: writes the event to the system log.
     */
    public void log(Object event) {
        // String.valueOf turns a null tag or event into the text null, so neither one throws here.
        Log.v(String.valueOf(first), String.valueOf(event));
    }
}
