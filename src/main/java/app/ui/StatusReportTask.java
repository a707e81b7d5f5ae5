/*
 * Timer task that sends one status request per run. It gathers the play log, session id, account
 * id, channel database version, app version and current channel code, numbers the request with the
 * manager's next sequence value, and sends it through the network loader. When the menu store is
 * refreshing, it also syncs the stored favourite list.
 */
package app.ui;

import android.os.Build;

import app.bluetooth.ChannelRepository;
import app.channel.AccountInfo;
import app.channel.AuthState;
import app.channel.Channel;
import app.channel.MenuStore;
import app.network.ApiRequest;
import app.network.FavoriteChannelApi;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 定期的にステータスを送信するタイマータスク。
 * 配信中のチャンネル・セッション情報・お気に入りを送信する。
 */
public final class StatusReportTask extends TimerTask
{
	@Override
	public final void run() {
		PlaybackManager controller = UsenApplication.core;
		ChannelRepository storage = controller.localStorage;
		String playLog = storage.buildPlayLogJson();

		// Pre-incremented, so each run uses a new id: a counter at 4 sends 5 and keeps 5.
		int requestId = ++controller.requestSeq;
		String sessionId = storage.getSessionId();

		AuthState authState = controller.authState;
		AccountInfo info = (AccountInfo) authState.first;
		String customerId = info.accountId;
		String dbVersion = storage.getChannelDbVersion();
		FavoriteChannelApi networkLoader = controller.networkLoader;
		String appVersion = networkLoader.getAppVersion();

		MenuStore menuStore = controller.playlistState;
		Channel channel = menuStore.currentGroup;
		String channelCode = channel.code;

		ApiRequest request = new ApiRequest(
				sessionId, customerId, dbVersion, appVersion, channelCode,
				playLog, requestId, Build.VERSION.SDK_INT, null, null);
		networkLoader.sendRequest(request, 1);

		if (menuStore.refreshing) {
			ArrayList favorites;
			try {
				favorites = storage.getFavoriteList();
			} catch (JSONException e) {
				e.printStackTrace();
				// If the favourite list cannot be parsed, this run skips the sync; the status
				// request has already been sent.
				return;
			}
			networkLoader.syncFavoriteChannels(
					1,
					storage.getSessionId(),
					favorites
			);
		}
	}
}
