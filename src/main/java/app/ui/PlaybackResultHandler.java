/*
 * Handles the result of a playback start. Result 0 marks the manager online, saves the current
 * channel as last_channel and moves it to the head of the stored recent-history list. Result 1
 * marks it offline and reports the status to the Bluetooth remote, and any other result posts an
 * AE0006 callback. The media session state follows the result, and in every case busy is cleared,
 * the UI refreshed and a status change posted on the manager's handler.
 */
package app.ui;

import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.bluetooth.ChannelRepository;
import app.bluetooth.ChannelManager;
import app.channel.Channel;
import app.channel.MenuStore;
import app.core.AppContext;
import app.player.AuthResultListener;
import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.app.UsenMusicPlayerService;
import crash.report.MediaPlaybackController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 再生開始の結果を受け取り、再生状態と再生履歴を更新するハンドラー。
 */
public final class PlaybackResultHandler implements AuthResultListener
{
	/**
	 * Used only to reach the application object that holds the Bluetooth remote.
	 */
	public final UsenMusicPlayerService service;

	public PlaybackResultHandler(UsenMusicPlayerService service) {
		this.service = service;
	}

	@Override
	public final void onAuthResult(int result) {
		PlaybackManager controller = UsenApplication.core;
		MediaPlaybackController mediaController = controller.playerControl;

		// A null media controller skips the session state; 0 maps to playing and every other
		// result to stopped.
		if (mediaController != null) {
			if (result == 0) {
				mediaController.setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
			} else {
				mediaController.setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
			}
		}

		MenuStore menuStore = controller.playlistState;
		ChannelRepository storage = controller.localStorage;

		if (result != 0) {
			if (result != 1) {
				controller.handler.post(new CallbackTask(controller, 6, "AE0006", 3));
			} else {
				UsenApplication application = (UsenApplication) this.service.getApplication();
				application.bluetoothRemote.sendStatus(result);
				controller.online = false;

				// Only when a stop was requested are the saved auth data, channel preferences and
				// update info wiped, and the current channel reset to the default: clearAccount,
				// now that the player is offline, which also goes back to the splash screen.
				if (controller.pendingStop) {
					controller.clearAccount();
					controller.pendingStop = false;
				}
			}
		} else {
			controller.online = true;

			String lastCode = menuStore.currentGroup.code;
			((ChannelManager) storage.owner).getClass();
			SharedPreferences.Editor lastEditor = AppContext.getPreferences().edit();
			lastEditor.putString("last_channel", lastCode);
			lastEditor.apply();

			// This empty list, sized to the limit, stays in use only if reading the stored history
			// throws.
			List<Channel> history = new ArrayList<>(controller.appContext.getResources().getInteger(R.integer.maxrecentcount));
			try {
				history = (List<Channel>) storage.getHistoryList();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Channel selected = menuStore.currentGroup;
			if (selected != null) {
				Iterator<Channel> it = history.iterator();

				// Every existing entry for the selected channel is removed, so the channel appears
				// once, at the front.
				while (it.hasNext()) {
					Channel item = it.next();
					String code = item.code;
					if (code.equals(selected.code)) {
						it.remove();
					}
				}

				// 件数が上限に達していれば最後の（最も古い）要素を削除する
				if (history.size() >= menuStore.context.getResources().getInteger(R.integer.maxrecentcount)) {
					history.remove(history.size() - 1);
				}

				// A new Channel object with copied fields goes into the history, rather than
				// currentGroup itself.
				Channel entry = new Channel(0);
				entry.checked = false;
				entry.visible = true;
				entry.hidden = false;
				entry.note = "";
				entry.code = selected.code;
				entry.title = selected.title;
				entry.checked = selected.checked;
				entry.iconPath = selected.iconPath;
				entry.count = selected.count;
				entry.visible = selected.visible;
				entry.note = selected.note;
				entry.hidden = selected.hidden;

				// Example with a limit of 10: ten stored entries without the channel lose the last
				// one and end at ten again; with the channel among them, removal leaves nine,
				// nothing is trimmed, and the new head makes ten.
				history.add(0, entry);
			}

			((ChannelManager) storage.owner).getClass();
			ArrayList<JSONObject> jsonList = new ArrayList<>();
			for (Channel item : history) {
				HashMap<String, String> map = new HashMap<>();
				map.put("channel", item.code);
				String date = item.note;
				// An empty note means the entry has no saved time, so the current time is written
				// in yyyy/MM/dd kk:mm form.
				if (!date.equals("")) {
					map.put("date", date);
				} else {
					map.put("date", (String) DateFormat.format("yyyy/MM/dd kk:mm", Calendar.getInstance()));
				}
				jsonList.add(new JSONObject(map));
			}
			String json = new JSONArray(jsonList).toString();
			SharedPreferences.Editor historyEditor = AppContext.getPreferences().edit();
			historyEditor.putString("historyList", json);
			// commit rather than apply, so the posted DelayedAction receives whether the write
			// succeeded.
			boolean committed = historyEditor.commit();

			controller.handler.post(new DelayedAction(controller, committed));
		}

		// Cleared both before and after posting the status change with the result and 1.
		controller.busy = false;
		controller.notifyUiRefresh();
		controller.handler.post(new StatusChangeTask(controller, result, 1));
		controller.busy = false;
	}

}
