/*
 * A FilenameFilter that accepts a name only when it ends in .cls and the session id
 * CrashFileManager.sessionIdFromFile reads for it is not in sessionIds.
 */
package app.channel;

import app.crash.CrashFileManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

/**
 * Picks the crash session files (".cls") of sessions that are not in the given set. kind names the
 * filter's use.
 */
public final class InvalidClsFileFilter implements FilenameFilter {
    public final Set sessionIds;
    public final int kind;

    public InvalidClsFileFilter(Set sessionIds, int kind) {
        this.sessionIds = sessionIds;
        this.kind = kind;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // The suffix is tested first, so sessionIdFromFile runs only for .cls names.
        return name.endsWith(".cls") && !sessionIds.contains(CrashFileManager.sessionIdFromFile(new File(dir, name)));
    }
}
