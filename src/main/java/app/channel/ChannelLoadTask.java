/*
 * Runs one of two background jobs, chosen by the mode the constructor sets. In mode 0 it decodes a
 * channel icon file from disk, shows the image in an ImageView that is still tagged for it, and
 * posts update 14 to the playback controller's handler. In mode 1 it posts a request through the
 * ChannelManager and reads a JSON reply that holds a channel reference and a list of codes. It
 * turns those codes into Channel objects matched against the known groups and posts them as a
 * channel list. AsyncTask runs doInBackground before onPostExecute, so the cref written in the
 * background is the one handed on.
 */
package app.channel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.ChannelManager;
import app.bluetooth.ChannelRepository;
import app.dispatch.ChannelListRunnable;
import app.network.FavoriteChannelApi;
import app.ui.PlaybackManager;
import app.update.ChannelUpdateRunnable;

public final class ChannelLoadTask extends AsyncTask {

  // 0: icon file load, 1: channel list fetch
  public final int mode;
  /**
   * Cast to ChannelManager in both modes; in mode 1 its first field supplies the reply stream read
   * by parseChannelList.
   */
  public Object holder;
  /**
   * Mode 0: path of the icon file to decode. Mode 1: overwritten in the background with the
   * reply's "cref" value, then passed on with the list.
   */
  public String cref;
  /**
   * Mode 0: the key compared with the view's code tag and sent with update 14. Mode 1: passed
   * unchanged to the list runnable.
   */
  public String url;
  /**
   * Mode 0: the target ImageView. Mode 1: a FavoriteChannelApi whose playback manager receives the
   * list.
   */
  public Object view;

  @Override
  public final void onPostExecute(Object result) {
    switch (mode) {
      case 0:
        Bitmap bitmap = (Bitmap) result;
        String imagePath = this.url;
        if (bitmap != null) {
          ImageView imageView = (ImageView) view;
          // The image is set only if the view's code tag still equals this key, so a view
          // re-tagged for another icon during decoding keeps its image; the has-logo tag records
          // that an image was set.
          if (imagePath.equals(imageView.getTag(R.string.cv_logo_tag_key_code))) {
            imageView.setImageBitmap(bitmap);
            imageView.setTag(R.string.cv_logo_tag_key_has_logo, Boolean.valueOf(true));
          }
        }
        UsenApplication app = (UsenApplication) ((ChannelRepository) ((ChannelManager) holder).fourth).extra;
        PlaybackManager controller = UsenApplication.core;
        // Posted even when decoding gave null, so the application's core controller hears about
        // every finished load of this key.
        controller.handler.post(new ChannelUpdateRunnable(14, controller, imagePath));
        break;
      default:
        ArrayList results = (ArrayList) result;
        String channelRef = this.cref;
        PlaybackManager core = ((FavoriteChannelApi) view).playbackManager;
        core.getClass();
        ArrayList channels = new ArrayList();
        // A null result, from a failed request or a failed parse, posts nothing.
        if (results != null) {
          for (String code : (ArrayList<String>) results) {
            Channel channel = new Channel();
            // Assignment, not comparison: visible becomes whether the code is a known group, and
            // details are copied only then. E.g. codes [A, B] with only A among the groups: A gets
            // A's icon, title and index, while B stays visible=false and holds only its code.
            if (channel.visible = core.playlistState.containsGroup(code)) {
              Channel known = core.findChannelOrDefault(code);
              if (known != null) {
                channel.iconPath = known.iconPath;
                channel.title = known.title;
                channel.index = known.index;
              } else {
                // The code is a known group but no channel was found for it, so the entry is
                // hidden.
                channel.visible = false;
              }
            }
            channel.code = code;
            // Every code from the reply is marked checked, whether visible or not.
            channel.checked = true;
            channels.add(channel);
          }
          // Posted to the controller's handler with tag 3, together with the url and the cref read
          // in the background.
          core.handler.post(new ChannelListRunnable(core, channels, this.url, channelRef, 3));
        }
        break;
    }
  }

  @Override
  public final Object doInBackground(Object[] params) {
    Object result;
    switch (mode) {
      case 0:
        Integer[] iconParams = (Integer[]) params;
        ((ChannelManager) holder).getClass();
        File iconFile = new File(cref);
        // A missing file or a read error yields null, as does a stream BitmapFactory cannot
        // decode; onPostExecute treats null as no image.
        if (iconFile.exists()) {
          try (FileInputStream in = new FileInputStream(iconFile)) {
            result = BitmapFactory.decodeStream(in);
          } catch (IOException e) {
            result = null;
          }
        } else {
          result = null;
        }
        return result;
      default:
        Integer[] fetchParams = (Integer[]) params;
        ChannelManager client = (ChannelManager) holder;
        try {
          // A failed post returns null without reading anything; the finally block disconnects on
          // every path.
          if (!client.postRequest()) {
            return null;
          }
          return parseChannelList();
        } catch (UsenMusicPlayerException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        } finally {
          client.disconnect();
        }
        // Reached after a player or JSON exception, so those errors also end as a null result.
        return null;
    }
  }

  /**
   * Mode 0 constructor; iconView must be an ImageView, because onPostExecute casts it back.
   */
  public ChannelLoadTask(ChannelManager client, String cref, String url, ImageView iconView) {
    this.mode = 0;
    this.holder = client;
    this.cref = cref;
    this.url = url;
    this.view = iconView;
  }

  /**
   * Sets only the mode; holder, url and view must be assigned before execute, since both the
   * background step and the post step read them.
   */
  public ChannelLoadTask() {
    this.mode = 1;
  }

  public ArrayList parseChannelList() throws JSONException {
    ArrayList channels = new ArrayList();
    try {
      // Reads only the first line, which must hold the whole JSON object with "cref" and "ch". The
      // "ch" value is taken as text and parsed again as an array of strings.
      InputStream is = (InputStream) ((ChannelManager) holder).first;
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      JSONObject json = new JSONObject(reader.readLine());
      cref = json.getString("cref");
      JSONArray chArray = new JSONArray(json.getString("ch"));
      for (int i = 0; i < chArray.length(); i++) {
        channels.add(chArray.getString(i));
      }
    } catch (IOException e) { e.printStackTrace(); }
    // An IO error returns the codes collected so far, while a JSON error propagates to
    // doInBackground, which returns null.
    return channels;
  }
}
