/*
 * Writes one crash as plain text to a new session file and, unless told to stay silent, to the
 * system log. The directory comes from the Dispatcher held in marker. Each call makes a fresh
 * random session id, so every crash gets its own file. The cause chain is walked as a chain of
 * ChannelRepository links, built from the throwable with trimmer.
 */
package crash.report;

import app.bluetooth.ChannelRepository;
import app.lifecycle.FabricDefaults;
import app.lifecycle.Dispatcher;

import app.lifecycle.KitHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Records crashes as session files in the kit's files directory. marker is the initialization
 * marker: its second is the Dispatcher of that directory and its first the marker's file name.
 */
public final class CrashlyticsCore {
    public final KitHelper marker;

    public CrashlyticsCore(KitHelper marker) {
        this.marker = marker;
    }

    /**
     * Writes the crash to "<new session id>_SessionCrash.cls": the thread, then each exception of
     * the cause chain with its class, message and stack, repeated runs of frames cut down by
     * trimmer. Unless handled silently the crash also goes to the system log.
     */
    public void handleException(FabricDefaults trimmer, Thread thread, Throwable throwable, boolean handleSilently) throws IOException {
        File directory = ((Dispatcher) marker.second).getDirectory();
        // Without a directory no file can be made, so the caller gets an IOException.
        if (directory == null) {
            throw new IOException("No directory for crash files");
        }
        // With the dashes removed the UUID is 32 hex characters, so a name looks like <32
        // hex>_SessionCrash.cls, the suffix that CrashFileFilter kind 3 matches.
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(directory, sessionId + "_SessionCrash.cls")), StandardCharsets.UTF_8);
        try {
            // The time is in epoch milliseconds, and every line ends in a bare newline.
            writer.write("time " + System.currentTimeMillis() + "\n");
            writer.write("thread " + thread.getName() + "\n");
            String prefix = "";
            // Each link writes one header line, settings and then owner, followed by its data
            // frames; extra is the next link, and null ends the loop.
            for (ChannelRepository part = new ChannelRepository(throwable, trimmer); part != null; part = (ChannelRepository) part.extra) {
                writer.write(prefix + part.settings + ": " + part.owner + "\n");
                for (StackTraceElement element : (StackTraceElement[]) part.data) {
                    writer.write("\tat " + element + "\n");
                }
                // Only the first header line goes out without the "Caused by: " prefix.
                prefix = "Caused by: ";
            }
        } finally {
            // Closing in finally releases the file even when a write fails; in that case the
            // exception propagates and the system log call below is skipped.
            writer.close();
        }
        if (!handleSilently) {
            Log.e("CrashlyticsCore", "Crash on thread " + thread.getName(), throwable);
        }
    }
}
