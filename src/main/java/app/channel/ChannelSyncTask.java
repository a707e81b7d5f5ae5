/*
 * Runs one of two background jobs, chosen by mode. Mode 0 queries the local database for the
 * scenes of one scene category in sort order and posts them with tag 9. Mode 1 downloads a
 * replacement channel database, writes it under a new timestamped name and removes the cached
 * channel icons. Then, on the main thread, it reloads groups, menu items and scenes, records the
 * server's database version, and either finishes the controller's start-up or tells its listener
 * the outcome. The integer status returned by the background step drives every branch of
 * onPostExecute.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;

import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.bluetooth.ChannelManager;
import app.bluetooth.ChannelRepository;
import app.core.AppContext;
import app.network.DispatchRunnable;
import app.network.FavoriteChannelApi;
import app.network.HttpResult;
import app.network.PlayerClient;
import app.ui.CallbackRunnable;
import app.ui.DelayedAction;
import app.ui.PlaybackManager;
import app.ui.PlaybackCallback;

public final class ChannelSyncTask extends AsyncTask {

  // 0: scene list query, 1: channel database download
  public final int mode;
  /**
   * Mode 0: the ChannelManager whose first field is the open database. Mode 1: cast to a Context
   * for file and database paths.
   */
  public Object holder;
  /**
   * Mode 0: the SceneCategory being queried. Mode 1: the PlayerClient doing the download, whose
   * fourth field holds the HTTP result.
   */
  public Object target;
  /**
   * Mode 0: the list the query fills and returns. Mode 1: a FavoriteChannelApi that supplies the
   * playback manager.
   */
  public Object result;

  @Override
  public final void onPostExecute(Object outcome) {
    switch (mode) {
      case 0:
        ArrayList scenes = (ArrayList) outcome;
        UsenApplication app = (UsenApplication) ((ChannelRepository) ((ChannelManager) holder).fourth).extra;
        PlaybackManager core = UsenApplication.core;
        // Hands the scenes and their category to the controller's handler with tag 9.
        core.handler.post(new DispatchRunnable(core, scenes, (SceneCategory) target, 9));
        super.onPostExecute(scenes);
        break;
      default:
        Integer code = (Integer) outcome;
        Map headers = ((HttpResult) ((PlayerClient) target).fourth).headers;
        String dbVersion = null;
        if (headers != null) {
          // Only the first value of the X-DB_version header is used. With no headers or no such
          // header the version stays null, and the version save below is then skipped.
          List header = (List) headers.get("X-DB_version");
          if (header != null) {
            dbVersion = (String) header.get(0);
          }
        }
        PlaybackManager controller = ((FavoriteChannelApi) result).playbackManager;
        MenuStore menuStore = controller.playlistState;
        ChannelRepository repository = controller.localStorage;
        boolean dbRenewed = false;
        try {
          // Codes 2 and 3 leave dbRenewed false. A 204 reply also counts as renewed: the store is
          // marked clean and callback 1 is posted first.
          switch (code.intValue()) {
            case 0:
              menuStore.dirty = false;
              controller.handler.post(new CallbackRunnable(controller, false, 1));
              dbRenewed = true;
              break;
            case 1:
              dbRenewed = true;
              break;
          }
          // Reloads when the database was renewed, or when a version is stored from an earlier
          // download, so a failed download still reopens the existing file; with neither, nothing
          // is loaded.
          if (dbRenewed || repository.getChannelDbVersion() != null) {
            repository.openDatabase();
            // The size is read before reloading and compared with controller.dbSize, so a changed
            // file is noticed even when the version is equal.
            long dbSize = controller.appContext.getDatabasePath(AppContext.getPreferences().getString("database_name", "usen_data.db")).length();
            menuStore.groups = repository.getAllChannels();
            menuStore.subGroups = repository.getFreeChannels();
            ArrayList itemList = repository.getMenuItems();
            // Copies channel name and code from the fresh menu items into each of the four shared
            // lists; an empty result leaves those lists unchanged.
            if (itemList.size() != 0) {
              MenuStore.mergeItems(itemList, (ArrayList) MenuStore.favoriteItems);
              MenuStore.mergeItems(itemList, (ArrayList) MenuStore.recentItems);
              MenuStore.mergeItems(itemList, (ArrayList) MenuStore.pinnedItems);
              MenuStore.mergeItems(itemList, (ArrayList) MenuStore.historyItems);
            }
            controller.loadSceneList();
            // The header version is saved only after a renewal, and only when no version is
            // stored, the file size has changed or the stored version differs. E.g. header 12,
            // stored 11, same size: 12 is saved and the store is marked clean; header 12, stored
            // 12, same size: nothing is written.
            if (dbVersion != null && dbRenewed && (repository.getChannelDbVersion() == null || dbSize != controller.dbSize || !repository.getChannelDbVersion().equals(dbVersion))) {
              ((ChannelManager) repository.owner).getClass();
              SharedPreferences.Editor editor = AppContext.getPreferences().edit();
              editor.putString("ch_db_version", dbVersion);
              editor.apply();
              menuStore.dirty = false;
            }
          }
        } catch (UsenMusicPlayerException e) {
          // A player error while loading removes the stored version and reports no renewal to the
          // steps below.
          e.printStackTrace();
          ((ChannelManager) repository.owner).getClass();
          SharedPreferences.Editor editor = AppContext.getPreferences().edit();
          editor.remove("ch_db_version");
          editor.apply();
          String version = AppContext.getPreferences().getString("ch_db_version", null);
          dbRenewed = false;
        }
        ((ChannelManager) repository.owner).getClass();
        // Restores the last-played channel, with an empty code as the default, as the current
        // group; this runs whatever the download outcome.
        String lastChannel = AppContext.getPreferences().getString("last_channel", "");
        Channel channel = controller.findChannelOrDefault(lastChannel);
        menuStore.currentGroup = channel;
        // Once ready, a pending play starts at most once and the listener is told the outcome. The
        // first completion instead marks the controller ready and posts either callback 0 or delayed
        // action 6.
        if (controller.isReady()) {
          if (menuStore.loaded) {
            menuStore.loaded = false;
            // loaded is cleared before playing, so the pending play is not repeated by a later
            // sync.
            controller.playChannel(channel.code, null, null);
          }
          PlaybackCallback listener = controller.listener;
          if (listener != null) {
            // The break leaves the outer switch, which is the same as falling through to its end.
            listener.onConfirmResult(dbRenewed);
            break;
          }
        } else {
          controller.ready = true;
          Handler handler = controller.handler;
          // Callback 0 carries the renewal flag and is posted when the database was renewed or no
          // version is stored; otherwise delayed action 6 is posted.
          if (dbRenewed || repository.getChannelDbVersion() == null) {
            handler.post(new CallbackRunnable(controller, dbRenewed, 0));
          } else {
            handler.post(new DelayedAction(controller, 6));
          }
        }
        break;
    }
  }

  @Override
  public final Object doInBackground(Object[] params) {
    switch (mode) {
      case 0:
        Integer[] sceneParams = (Integer[]) params;
        // Selects scene number, name and icon path for one middle scene code in ascending sort_id
        // order, with the code bound as a query parameter.
        String sql = "select sc.ch_scene_no, sc.ch_scene_name, sc.icon_path from t_ch_middle_scene as msc inner join m_ch_scene sc on msc.ch_scene_no = sc.ch_scene_no and msc.middle_scene_code = ? order by sc.sort_id asc";
        SQLiteDatabase db = (SQLiteDatabase) ((ChannelManager) holder).first;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(((SceneCategory) target).groupCode)});
        try {
          while (cursor.moveToNext()) {
            SceneItem item = new SceneItem();
            item.groupCode = cursor.getString(0);
            item.name = cursor.getString(1);
            item.iconPath = cursor.getString(2);
            ((ArrayList) result).add(item);
          }
          // Returns the list created in the constructor, so no rows gives an empty list, not null;
          // the cursor is closed in finally.
          return result;
        } finally {
          cursor.close();
        }
      default:
        String[] downloadParams = (String[]) params;
        ChannelManager client = (PlayerClient) target;
        // 0: no content, 1: database replaced, 2: failed, 3: write error
        int returnCode = 2;
        try {
          // A false fetch keeps status 2, and so does a player exception; an IO error during the
          // write gives 3.
          if (client.fetchUrl(true)) {
            int statusCode = ((HttpResult) client.fourth).responseCode;
            int code;
            if (statusCode == 204) {
              code = 0;
            } else if ((InputStream) client.first == null || statusCode != 200) {
              // Any status other than 204 or 200, or a 200 reply without a body stream, counts as
              // a failure.
              code = 2;
            } else {
              code = 1;
            }
            if (code == 1) {
              // Channel icons are removed once the new database is written, so none outlive the
              // database they came from, and a failed write keeps both.
              writeDatabase((InputStream) client.first);
              deleteChannelIcons();
            }
            returnCode = code;
          }
        } catch (UsenMusicPlayerException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          returnCode = 3;
        } finally {
          // Disconnects on every path, including after a write error.
          client.disconnect();
        }
        return returnCode;
    }
  }

  /**
   * Mode 0 constructor; the result list is created here and filled by doInBackground.
   */
  public ChannelSyncTask(ChannelManager manager, SceneCategory category) {
    this.mode = 0;
    this.holder = manager;
    this.result = new ArrayList();
    this.target = category;
  }

  /**
   * Sets only the mode; holder must be a Context, target a PlayerClient and result a
   * FavoriteChannelApi before execute.
   */
  public ChannelSyncTask() {
    this.mode = 1;
  }

  /**
   * Deletes the files in each subdirectory of files/channelicon and then the subdirectory itself,
   * keeping channelicon. A plain file directly under channelicon has no listing and is removed by
   * the subDir.delete call.
   */
  public void deleteChannelIcons() {
    Context context = (Context) this.holder;
    File iconDir = new File(context.getFilesDir().getAbsolutePath() + "/channelicon");
    if (!iconDir.exists()) return;

    File[] subDirs = iconDir.listFiles();
    if (subDirs == null) return;

    for (File subDir : subDirs) {
      File[] icons = subDir.listFiles();
      if (icons != null) {
        for (File icon : icons) {
          icon.delete();
        }
      }
      subDir.delete();
    }
  }

  /**
   * Streams the body into a file named temp in the database directory, 1024 bytes per read, until
   * read returns zero or less.
   */
  public void writeDatabase(InputStream input) throws IOException {
    Context context = (Context) this.holder;
    File tempFile = context.getDatabasePath("temp");
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    try {
      File parentDir = tempFile.getParentFile();
      if (!parentDir.exists()) {
        parentDir.mkdirs();
      }
      fos = new FileOutputStream(tempFile.getAbsolutePath());
      bos = new BufferedOutputStream(fos);
      byte[] buf = new byte[1024];
      while (true) {
        int readLen = input.read(buf);
        if (readLen > 0) {
          bos.write(buf, 0, readLen);
        } else {
          bos.flush();
          // A byte count that differs from the response's content length throws before the current
          // database is touched, so a truncated download keeps the old file. E.g. 4,096 announced
          // and 4,000 written gives an IOException and status 3.
          if (tempFile.length() != ((HttpResult) ((PlayerClient) target).fourth).contentLength) {
            throw new IOException();
          }
          // The current database, found by the name stored in preferences, is deleted before the
          // rename.
          File existingDb = context.getDatabasePath(AppContext.getPreferences().getString("database_name", "usen_data.db"));
          if (existingDb.exists()) {
            existingDb.delete();
          }
          // The new name is a 14-digit timestamp to the second plus ".db"; the stored name is
          // switched to it only if the rename succeeds.
          String ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(new Date());
          String newName = ts + ".db";
          if (tempFile.renameTo(context.getDatabasePath(newName))) {
            SharedPreferences.Editor editor = AppContext.getPreferences().edit();
            editor.putString("database_name", newName);
            editor.apply();
          } else {
            throw new IOException();
          }
          return;
        }
      }
    } finally {
      // Also runs after a successful rename, when the temp file no longer exists; closing a stream
      // that was never opened raises a NullPointerException, which is caught.
      tempFile.delete();
      try {
        fos.close();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
      try {
        bos.close();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
  }
}
