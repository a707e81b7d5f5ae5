/*
 * A FileFilter that accepts subdirectories whose name is not date. Plain files and the folder
 * named exactly date are rejected.
 */
package app.channel;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the dated channel-icon folders (files/channelicon/yyyyMMdd) that are not the given day's,
 * so the caller can delete them.
 */
public final class DateFolderFilter implements FileFilter {
    public final String date;
    public final int kind;

    public DateFolderFilter(String date, int kind) {
        this.date = date;
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        // The comparison is exact, so a folder named date with any suffix still counts as another
        // day.
        return file.isDirectory() && !file.getName().equals(date);
    }
}
