/*
 * Wraps a report file or directory with its headers and answers what an uploader needs: the
 * session it belongs to, the files to send and the file name. CrashFileManager finds the session
 * id and filters the directory listing.
 */
package crash.report;

import app.crash.CrashFileManager;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * A crash report to upload: one session file, or a directory holding the files of one native
 * crash, with the extra headers to send along.
 */
public final class CrashReport {
    public final File file;
    public final Map customHeaders;

    public CrashReport(File file, Map customHeaders) {
        this.file = file;
        this.customHeaders = customHeaders;
    }

    public Map getCustomHeaders() {
        // Callers get a read-only view, so they cannot change the headers through it, but later
        // changes to the map given to the constructor still show through.
        return Collections.unmodifiableMap(customHeaders);
    }

    /**
     * The session the report belongs to, taken from the file name.
     */
    public String getIdentifier() {
        return CrashFileManager.sessionIdFromFile(file);
    }

    /**
     * The files of a directory report, or the one file.
     */
    public File[] getFiles() {
        if (file.isDirectory()) {
            return CrashFileManager.filterNonNull(file.listFiles());
        }
        return new File[] {file};
    }

    public String getFileName() {
        return file.getName();
    }

    public File getFile() {
        return file;
    }
}
