/*
 * Opens the channel database through SQLiteOpenHelper at schema version 1, using the file name
 * stored in preferences. onCreate and onUpgrade do nothing, so the tables come only from the
 * stored file; close shuts the owner's database handle before the helper's own.
 */
package app.channel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.bluetooth.ChannelManager;
import app.core.AppContext;

public final class DatabaseHelper extends SQLiteOpenHelper {

  public final ChannelManager owner;

  public DatabaseHelper(ChannelManager owner, Context context) {
    // The name is read once, here, so a later change to the stored name reaches only helpers built
    // afterwards.
    super(context, AppContext.getPreferences().getString("database_name", "usen_data.db"), null, 1);
    this.owner = owner;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public synchronized void close() {
    SQLiteDatabase db = (SQLiteDatabase) owner.first;
    if (db != null) {
      db.close();
    }
    super.close();
  }
}
