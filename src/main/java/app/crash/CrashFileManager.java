/*
 * Lists crash files in the dispatcher's directory and maps each file name to its session id. A
 * caller lists files with a filter, then deletes every file whose session is not in a keep set.
 * filterNonNull makes sure listFiles always yields an array, never null.
 */
package app.crash;

import app.lifecycle.Dispatcher;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

/**
 * The crash session files in the kit's files directory. A session file is named
 * "<session id>_<part>.cls".
 */
public final class CrashFileManager {
    public final Dispatcher dispatcher;

    public CrashFileManager(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The files of the directory the filter accepts; empty when there is no directory.
     */
    public File[] listFiles(FilenameFilter filter) {
        // A null directory skips listing, and filterNonNull turns the resulting null into an empty
        // array.
        File directory = dispatcher.getDirectory();
        return filterNonNull(directory != null ? directory.listFiles(filter) : null);
    }

    /**
     * The part of the name before the first '_', or the name without its extension when it has
     * none.
     */
    public static String sessionIdFromFile(File file) {
        String name = file.getName();
        int end = name.indexOf('_');
        if (end < 0) {
            end = name.lastIndexOf('.');
        }
        // For "s1_0.cls" the id is "s1", for "s1.cls" it is also "s1", and a name with neither '_'
        // nor '.' comes back whole.
        return end < 0 ? name : name.substring(0, end);
    }

    /**
     * File.listFiles gives null for a missing directory; this gives an empty array instead.
     */
    public static File[] filterNonNull(File[] files) {
        return files != null ? files : new File[0];
    }

    /**
     * Deletes every file whose session is not among the ones to keep.
     */
    public static void deleteExcept(File[] files, Set keptSessionIds) {
        for (File file : files) {
            if (!keptSessionIds.contains(sessionIdFromFile(file))) {
                file.delete();
            }
        }
    }
}
