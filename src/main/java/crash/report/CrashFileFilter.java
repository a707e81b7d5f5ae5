/*
 * Decides by file-name suffix alone and ignores the directory argument, so it can be handed to
 * File.listFiles to pick either the crash records or every session file.
 */
package crash.report;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Picks crash session files, named "<session id>_<part>.cls". kind 3 picks only the crash records
 * ("_SessionCrash.cls"), which make a session complete; any other kind picks every session file.
 */
public final class CrashFileFilter implements FilenameFilter {
    public final int kind;

    public CrashFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (kind) {
            case 3:
                return name.endsWith("_SessionCrash.cls");
            default:
                // Crash records also end in .cls, so this branch includes them.
                return name.endsWith(".cls");
        }
    }
}
