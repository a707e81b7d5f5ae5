/*
 * Wraps a Context so that one component's storage stays apart from the host app's: file, cache and
 * database locations gain a subdirectory named subdirName, and shared preference names gain a
 * prefix. For example, with prefix kit, getSharedPreferences("settings") opens the preferences
 * named kit:settings. Only getDatabasePath creates its directory; callers of the other directory
 * methods must create the directory before writing.
 */
package app.lifecycle;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class PrefixedContext extends ContextWrapper
{
  public final String prefix;
  public final String subdirName;

  public PrefixedContext(Context context, String prefix, String subdirName)
  {
    super(context);
    this.prefix = prefix;
    this.subdirName = subdirName;
  }

  @Override
  public final File getCacheDir()
  {
    return new File(super.getCacheDir(), subdirName);
  }

  @Override
  public final File getDatabasePath(String name)
  {
    File directory = new File(super.getDatabasePath(name).getParentFile(), subdirName);
    directory.mkdirs();
    return new File(directory, name);
  }

  @Override
  public final File getExternalCacheDir()
  {
    return new File(super.getExternalCacheDir(), subdirName);
  }

  @Override
  public final File getExternalFilesDir(String type)
  {
    return new File(super.getExternalFilesDir(type), subdirName);
  }

  @Override
  public final File getFilesDir()
  {
    return new File(super.getFilesDir(), subdirName);
  }

  @Override
  public final SharedPreferences getSharedPreferences(String name, int mode)
  {
    return super.getSharedPreferences(prefix + ":" + name, mode);
  }

  @Override
  public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory)
  {
    // Both openOrCreateDatabase overloads go through getDatabasePath, so the database lands in the
    // subdirectory and that directory exists; the mode argument is not passed on.
    return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
  }

  @Override
  public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler handler)
  {
    return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, handler);
  }
}
