/*
 * Holds the in-memory menu and channel state. This covers the group and sub-group channel lists
 * read from the database, scene categories split by mood, purpose and place, and four static item
 * lists shared across instances. Static helpers parse menu JSON and copy channel names onto
 * matching items. Instance methods read JSON text from a saved file or a raw resource through the
 * context, which must be set first, and look up groups by code.
 */
package app.channel;

import android.content.Context;
import android.graphics.Bitmap;

import com.galreno.smart.sumahodeusen.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuStore {

  public ArrayList channels;
  /**
   * The channel list searched by findGroup and containsGroup; null or empty means no code is
   * known.
   */
  public ArrayList groups;
  public ArrayList subGroups;

  public Context context;
  /**
   * Cleared after a sync that saved a new database version, and on a 204 download reply.
   */
  public boolean dirty;
  /**
   * Set to the last-played channel after each database sync.
   */
  public Channel currentGroup;
  public static Channel currentChannel;
  public static Channel selectedChannel;
  /**
   * The four static lists are shared by all instances and updated in place by mergeItems.
   */
  public static List pinnedItems;
  public static List recentItems;
  public static List favoriteItems;
  public static List historyItems;
  public LabelValue updateInfo;

  public ArrayList sceneItems;
  public ArrayList moodItems;
  public ArrayList placeItems;
  public ArrayList purposeItems;
  public ArrayList allItems;

  public String lastChannelCode;
  /**
   * When set, the next completed sync plays the current group once and then clears this flag.
   */
  public boolean loaded;
  public boolean refreshing;
  public boolean stopRequested;

  public List channelList;
  /**
   * Twenty-two scene icon drawables in numbered order.
   */
  public static final int[] iconResIds = {R.drawable.scene_icon_01, R.drawable.scene_icon_02, R.drawable.scene_icon_03, R.drawable.scene_icon_04, R.drawable.scene_icon_05, R.drawable.scene_icon_06, R.drawable.scene_icon_07, R.drawable.scene_icon_08, R.drawable.scene_icon_09, R.drawable.scene_icon_10, R.drawable.scene_icon_11, R.drawable.scene_icon_12, R.drawable.scene_icon_13, R.drawable.scene_icon_14, R.drawable.scene_icon_15, R.drawable.scene_icon_16, R.drawable.scene_icon_17, R.drawable.scene_icon_18, R.drawable.scene_icon_19, R.drawable.scene_icon_20, R.drawable.scene_icon_21, R.drawable.scene_icon_22};
  public static Bitmap placeholderIcon;

  /**
   * For each item in secondary, finds the first target entry with equal group and menu number and
   * copies its channel name and code; an item with no match keeps its values. Every secondary
   * element must be a MenuItem, and group and menuNo must be non-null because they are
   * dereferenced. Cost grows with the product of both list sizes.
   */
  public static void mergeItems(ArrayList target, ArrayList secondary) {
    Iterator it = secondary.iterator();
    while (it.hasNext()) {
      MenuItem item = (MenuItem) it.next();
      Iterator it2 = target.iterator();
      while (it2.hasNext()) {
        BaseEntry other = (BaseEntry) it2.next();
        if (item.group.equals(other.group) && item.menuNo.equals(other.menuNo)) {
          item.channelName = other.channelName;
          item.code = other.code;
          break;
        }
      }
    }
  }

  /**
   * Returns null, not an empty list, for an empty array. Each object must carry group, menu_no,
   * name, type, group_code, description and order, or a JSONException aborts the whole parse.
   */
  public static ArrayList parseMenuItems(JSONArray Jarray) throws JSONException {
    if (Jarray.length() == 0) {
      return null;
    }
    ArrayList arrayList = new ArrayList();
    for (int i = 0; i < Jarray.length(); i++) {
      MenuItem item = new MenuItem();
      JSONObject obj = Jarray.getJSONObject(i);
      item.group = obj.getString("group");
      item.menuNo = obj.getString("menu_no");
      item.name = obj.getString("name");
      item.type = obj.getInt("type");
      item.groupCode = obj.getString("group_code");
      item.description = obj.getString("description");
      item.order = obj.getInt("order");
      arrayList.add(item);
    }
    return arrayList;
  }

  /**
   * Joins the resource's lines with no separator, so line breaks are dropped; an IO error returns
   * null.
   */
  public final String readRawResource(int resId) {
    InputStream inputStream = context.getResources().openRawResource(resId);
    try {
      BufferedReader br = null;
      StringBuilder sb = new StringBuilder();
      try {
        br = new BufferedReader(new InputStreamReader(inputStream));
        while (true) {
          String s = br.readLine();
          if (s != null) {
            sb.append(s);
          } else {
            br.close();
            return sb.toString();
          }
        }
      } catch (Throwable e) {
        if (br != null) {
          br.close();
        }
        throw e;
      }
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Reads the saved file menu_<type in lower case>.json from the app's files and falls back to the
   * raw resource only when that file cannot be opened or closed. An empty or malformed saved file
   * yields null without trying the resource, and so do an empty array and unparseable JSON.
   */
  public final ArrayList loadMenuFile(int resId, String menuType) {
    ArrayList items;
    String data;
    FileInputStream fileInputStream;
    BufferedReader bufferedReader;
    StringBuilder sb;
    try {
      fileInputStream = context.openFileInput("menu_" + menuType.toLowerCase() + ".json");
      bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
      sb = new StringBuilder();
      try {
        bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
        while (true) {
          String line = bufferedReader.readLine();
          if (line == null) {
            break;
          }
          sb.append(line);
        }
      } catch (Throwable e) {
        // a read error keeps what was read so far
      }
      data = sb.toString();
      bufferedReader.close();
    } catch (IOException e) {
      data = null;
    }
    if (data == null) {
      data = readRawResource(resId);
    }
    if (data != null) {
      try {
        items = parseMenuItems(new JSONArray(data));
      } catch (JSONException e2) {
        items = null;
      }
      return (items == null || items.size() == 0) ? null : items;
    }
    return null;
  }

  /**
   * Returns the first group with this code, or null when groups is unset or nothing matches.
   */
  public final Channel findGroup(String code) {
    if (groups != null) {
      Iterator it = groups.iterator();
      while (it.hasNext()) {
        Channel group = (Channel) it.next();
        if (group.code.equals(code)) {
          return group;
        }
      }
    }
    return null;
  }

  /**
   * Returns a new list holding the same Channel objects, so callers can change the list but share
   * its entries; returns null when channels was never set.
   */
  public final ArrayList copyChannels() {
    if (channels != null) {
      return new ArrayList(channels);
    }
    return null;
  }

  /**
   * Reads a raw JSON array of objects with code and name into MenuItems that hold only groupCode
   * and name; empty text or any JSON error gives null.
   */
  public final ArrayList parseCodeNames(int rawResId) {
    String jsonText = readRawResource(rawResId);
    if (jsonText == null || jsonText.length() == 0) {
      return null;
    }
    try {
      JSONArray arr = new JSONArray(jsonText);
      ArrayList result = new ArrayList();
      for (int i = 0; i < arr.length(); i++) {
        MenuItem item = new MenuItem();
        JSONObject entry = arr.getJSONObject(i);
        item.groupCode = entry.getString("code");
        item.name = entry.getString("name");
        result.add(item);
      }
      return result;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Uses the same match as findGroup, but reports only whether some group has this code.
   */
  public final boolean containsGroup(String code) {
    if (groups == null || groups.size() == 0) {
      return false;
    }
    Iterator it = groups.iterator();
    while (it.hasNext()) {
      if (((Channel) it.next()).code.equals(code)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A missing array key throws a JSONException, and an empty array returns null. Each entry must
   * carry detail, large_classification, code and name; large_classification is read only so that
   * its absence throws. Results come in mood, purpose, place order and are also appended to the
   * three per-kind lists, which must be non-null; those lists are not cleared here, so repeated
   * calls add entries again.
   */
  public final ArrayList parseSearchItems(String json) throws JSONException {
    JSONObject root = new JSONObject(json);
    JSONArray placeArr = root.getJSONArray("place");
    JSONArray moodArr = root.getJSONArray("mood");
    JSONArray purposeArr = root.getJSONArray("purpose");
    if (placeArr == null || placeArr.length() == 0 || moodArr == null || moodArr.length() == 0 || purposeArr == null || purposeArr.length() == 0) {
      return null;
    }
    ArrayList allResults = new ArrayList();
    for (int i = 0; i < moodArr.length(); i++) {
      JSONObject item = moodArr.getJSONObject(i);
      SceneCategory event = new SceneCategory();
      event.label = item.getString("detail");
      item.getString("large_classification");
      event.groupCode = item.getString("code");
      event.name = item.getString("name");
      moodItems.add(event);
      allResults.add(event);
    }
    for (int i = 0; i < purposeArr.length(); i++) {
      JSONObject item = purposeArr.getJSONObject(i);
      SceneCategory event = new SceneCategory();
      event.label = item.getString("detail");
      item.getString("large_classification");
      event.groupCode = item.getString("code");
      event.name = item.getString("name");
      purposeItems.add(event);
      allResults.add(event);
    }
    for (int i = 0; i < placeArr.length(); i++) {
      JSONObject item = placeArr.getJSONObject(i);
      SceneCategory event = new SceneCategory();
      event.label = item.getString("detail");
      item.getString("large_classification");
      event.groupCode = item.getString("code");
      event.name = item.getString("name");
      placeItems.add(event);
      allResults.add(event);
    }
    return allResults;
  }

  /**
   * Stores a copy, so later changes to the argument do not show here; null becomes an empty list,
   * so channels is non-null afterwards.
   */
  public final void setChannels(ArrayList channels) {
    if (channels == null) {
      this.channels = new ArrayList();
    } else {
      this.channels = new ArrayList(channels);
    }
  }
}
