/*
 * Runs one authentication request off the UI thread and reports the outcome to the owner's
 * PlaybackManager. A constructor loads query parameters into the ChannelManager. doInBackground
 * posts them, and fetchAuth parses the single-line JSON reply with the static parse helpers. The
 * pieces are bundled into a ChannelRequest, or null on any failure. onPostExecute turns that into
 * a numeric login state and calls a handler chosen by taskKind and, for kind 1, by the code passed
 * to execute. sessionRequest, maskEnabled and favoritesOnly must be set before execute, because
 * fetchAuth reads them to decide which reply sections to parse.
 */
package app.network;

import android.os.AsyncTask;

import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.channel.AccountCodec;
import app.channel.AccountInfo;
import app.channel.AuthInfo;
import app.channel.AuthState;
import app.channel.Channel;
import app.channel.LabelValue;
import app.bluetooth.ChannelManager;
import app.ui.CallbackRunnable;
import app.ui.PlaybackManager;

// 認証APIを呼び出し、結果をPlaybackManagerへ通知するタスク
// taskKind 0: ログイン認証, 1: セッション認証
public class AuthTask extends AsyncTask<Integer, Void, ChannelRequest> {
	/**
	 * Holds the query parameters and, for the ApiRequest form, the endpoint in second. After a
	 * successful post it holds the response stream in first, and it is disconnected in
	 * doInBackground's finally block.
	 */
	public final ChannelManager http = new ChannelManager();
	public int taskKind;	// タスクの種別
	/**
	 * Set true by the ApiRequest constructor.
	 */
	public boolean sessionRequest; // マスク情報を含むレスポンスかどうか
	/**
	 * Neither this nor maskEnabled is set by a constructor; both must be assigned before execute,
	 * because fetchAuth reads them to pick the reply layout.
	 */
	public boolean favoritesOnly; // お気に入りリストを含むレスポンスかどうか
	public boolean maskEnabled; // マスク情報と合わせてホスト認証情報も含むかどうか
	/**
	 * Copied from the first execute argument; for kind 1 it selects which PlaybackManager handler
	 * receives the result.
	 */
	public int requestCode;
	public final FavoriteChannelApi owner;
	public final boolean showDialog;

	// constructor

	public AuthTask(FavoriteChannelApi activity, AuthInfo session, boolean dialog) {
		this(activity, session, dialog, (byte) 0);
		taskKind = 0;
	}

	/**
	 * Passes the request through the shared constructor, so d, a and v are added as well. It then
	 * targets auth3.php with m=1, the session id, the request count and whichever of timestamp, ch
	 * and l are non-null.
	 */
	public AuthTask(FavoriteChannelApi activity, ApiRequest request, boolean dialog) {
		this(activity, request, dialog, (byte) 0);
		taskKind = 1;
		http.second = "api.service.example/app/secure_api/auth3.php?";
		http.putParam("session_id", request.authSessionId);
		http.putParam("m", "1");
		if (request.timestamp != null) {
			http.putParam("timestamp", request.timestamp);
		}
		if (request.channel != null) {
			http.putParam("ch", request.channel);
		}
		if (request.listId != null) {
			http.putParam("l", request.listId);
		}
		http.putParam("rc", Integer.toString(request.requestCount));
		sessionRequest = true;
	}

	/**
	 * Shared base constructor; the byte argument only gives it a distinct signature. It always
	 * sends v, and sends d and a only when the session has them.
	 */
	public AuthTask(FavoriteChannelApi activity, AuthInfo session, boolean dialog, byte unused) {
		owner = activity;
		showDialog = dialog;

		// パラメータ設定
		if (session.sessionId != null) {
			http.putParam("d", session.sessionId);
		}
		if (session.loginTime != null) {
			http.putParam("a", session.loginTime);
		}
		http.putParam("v", Integer.toString(session.loginStatus));
	}

	// staticメソッド: レスポンスをパースしたりする

	// アカウント情報をパースする
	public static AccountInfo parseAccount(JSONObject json) throws JSONException {
		// playの内容でアカウント情報を判断する。
		int play = json.getInt("play");
		// Only play values 0 and 1 are accepted; anything else yields null.
		if (0 != play && 1 != play) {
			// error
			return null;
		}

		String account_id = json.getString("account_id");
		// Values marked unused are still read with getString, so a reply lacking access_url or
		// paymethod_cd throws JSONException and the whole task result becomes null. trial_days and
		// is_changed are checked with has first and may be absent.
		json.getString("access_url"); // 未使用
		String course_id = json.getString("course_id");
		String ip = json.getString("timestamp");
		int registmail = json.getInt("registmail");
		int account_div = json.getInt("account_div");
		String shortcut_name = AccountCodec.decode(json.getString("login_id"));
		String hash_password = json.getString("hash_password");
		String draft_account_flag = json.getString("draft_account_flag");
		String store_payment_disp = json.getString("store_payment_disp");
		if (json.has("trial_days")) {
			json.getString("trial_days"); // 未使用
		}
		json.getString("paymethod_cd"); // 未使用
		if (json.has("is_changed")) {
			json.getString("is_changed"); // 未使用
		}
		return new AccountInfo(play, account_id, course_id, ip, registmail, account_div, shortcut_name, hash_password, draft_account_flag, store_payment_disp);
	}
	// お気に入りチャンネルリストを取得
	public static ArrayList parseFavorites(JSONObject json) throws UsenMusicPlayerException {
		ArrayList channels = new ArrayList();
		try {
			// The favorite value is a string holding JSON array text, so it is parsed a second
			// time; each element string becomes one Channel, in order.
			JSONArray favorites = new JSONArray(json.getString("favorite"));
			for (int i = 0; i < favorites.length(); i++) {
				channels.add(new Channel(favorites.getString(i)));
			}
			return channels;
		} catch (JSONException e) {
			throw new UsenMusicPlayerException(e);
		}
	}

	public static AuthInfo parseSession(JSONObject json, int v) throws JSONException {
		String session_id = json.getString("session_id");
		String login_time = json.getString("login_time");
		// セッションIDが空ならnull
		if ("".matches(session_id)) {
			return null;
		}
		return new AuthInfo(v, session_id, login_time);
	}

	public static LabelValue parseMask(JSONObject json) throws JSONException {
		String maskFrom = json.getString("mask_from");
		String maskTo   = json.getString("mask_to");
		// Both ends must be non-empty; if either is empty no mask is returned.
		if ("".matches(maskFrom) || "".matches(maskTo)) {
			return null;
		}
		LabelValue mask = new LabelValue();
		mask.label = maskFrom;
		mask.value = maskTo;
		return mask;
	}

	// unicastと復号キーを取り出す
	public static AuthState parseHostAuth(JSONObject json) throws JSONException {
		JSONObject host = json.getJSONObject("host");
		String unicast = host.getString("unicast");
		if ("".equals(unicast)) {
			unicast = null;
		}

		JSONObject auth = json.getJSONObject("auth");
		String ac = auth.getString("AC");
		JSONArray keys = auth.getJSONArray("DEC");
		// デコードキー取得
		ArrayList keyitems = new ArrayList();
		// Each DEC entry adds KEY_ID, KEY and IV in that order to one flat list, and only when all
		// three are non-empty. For example, two entries where the second has an empty IV give a
		// list of three strings.
		for (int i = 0, len = keys.length(); i < len; i++) {
			JSONObject item = keys.getJSONObject(i);
			String keyid = item.getString("KEY_ID");
			String key = item.getString("KEY");
			String iv = item.getString("IV");

			ArrayList key_or_null = null;
			if (!"".equals(keyid) && !"".equals(key) && !"".equals(iv)) {
				key_or_null = new ArrayList();
				key_or_null.add(keyid);
				key_or_null.add(key);
				key_or_null.add(iv);
			}

			if (key_or_null != null) {
				for (Iterator it = key_or_null.iterator(); it.hasNext();) {
					String value = (String)it.next();
					keyitems.add(value);
				}
			}
		}
		AuthState state = new AuthState(2);
		state.value = unicast;
		state.first = ac;
		state.second = keyitems;
		return state;
	}

	// 認証結果を取得する
	public final ChannelRequest fetchAuth() throws UsenMusicPlayerException {
		try {
			// Only the first line is read, so the whole JSON must arrive on one line; http.first
			// holds the response stream only after postRequest returned true, which is the only
			// case where doInBackground calls this.
			BufferedReader br = new BufferedReader(new InputStreamReader((InputStream) http.first, "UTF-8"));
			JSONObject json = new JSONObject(br.readLine());

			int login = json.getInt("login");
			String error_cd = json.getString("error_cd");
			String strUpdate = json.getString("app_update");
			boolean noUpdate = "0".equals(strUpdate);
			// needUpdate is true only for app_update "1"; any other value, including "0", means no
			// update.
			boolean needUpdate = !noUpdate && "1".equals(strUpdate);

			// A login of 0 skips all session parsing. If an account block is present, only its
			// decoded login id is kept and every other account field is blanked.
			if (login == 0) {
				// error
				AuthInfo s = new AuthInfo(login, null, null);
				AccountInfo acc = null;
				if (json.has("account")) {
					JSONObject account = json.getJSONObject("account");
					String shortcut_name = AccountCodec.decode(account.getString("login_id"));
					acc = new AccountInfo(0, "", "", "", 0, 0, shortcut_name, "", "", "");
				}
				return new ChannelRequest(s, error_cd, null, false, needUpdate, acc, null);
			}

			// OK
			AuthInfo s = parseSession(json, login);
			AccountInfo acc = parseAccount(json.getJSONObject("account"));
			String dbUpdate = json.getString("db_update");
			// shuffle is set only when db_update is exactly "1".
			boolean shuffle = !"0".equals(dbUpdate) && "1".equals(dbUpdate);

			ChannelRequest initcmd;
			// The flags are checked in this order, so favoritesOnly wins over sessionRequest
			// without maskEnabled, and with no flag set only host data is parsed.
			if (sessionRequest && maskEnabled) {
				// マスク＋ホスト認証情報
				LabelValue mask = parseMask(json.getJSONObject("mask"));
				AuthState host = parseHostAuth(json);
				initcmd = new ChannelRequest(s, error_cd, mask, shuffle, needUpdate, acc, host);
			} else
			if (favoritesOnly) {
				// お気に入りのみ
				ArrayList favorites = parseFavorites(json);
				initcmd = new ChannelRequest(s, error_cd, shuffle, needUpdate, acc, favorites);
			} else
			if (sessionRequest) {
				// マスクのみ
				LabelValue mask = parseMask(json.getJSONObject("mask"));
				initcmd = new ChannelRequest(s, error_cd, mask, shuffle, needUpdate, acc, null);
			} else {
				// ホスト認証情報のみ
				AuthState host = parseHostAuth(json);
				initcmd = new ChannelRequest(s, error_cd, null, shuffle, needUpdate, acc, host);
			}
			return initcmd;
		}
		catch (UnsupportedEncodingException e) {
			throw new UsenMusicPlayerException(e);
		}
		catch (IOException e) {
			throw new UsenMusicPlayerException(e);
		}
		catch (JSONException e) {
			throw new UsenMusicPlayerException(e);
		}
	}

	@Override
	public final ChannelRequest doInBackground(Integer... params) {
		// Any failure, including a false postRequest, leaves result null, which onPostExecute
		// reports as state 3 for kind 0 or 4 for kind 1.
		requestCode = params[0]; // タスク識別用コード
		ChannelRequest result = null;
		boolean success = false;
		try {
			success = http.postRequest();
			if (success) {
				result = fetchAuth();
			}
		}
		catch (UsenMusicPlayerException e) {
			e.printStackTrace();
		} finally {
			http.disconnect();
		}
		return result;
	}

	@Override
	public final void onPostExecute(ChannelRequest result) {
		int loginState = 0;
		PlaybackManager callback = owner.playbackManager;
		switch (taskKind) {
		// Kind 0 states: 3 for no result, 2 for an account with play 0, and 0 for a playable
		// account. It gives 5 for an account present while the login status is 0, and 1 otherwise,
		// including a missing session.
		case 0:
			loginState = 1;
			if (result == null) {
				loginState = 3;
			} else {
				if (result.source != null) {
					if (result.source.loginStatus == 0 || result.account == null) {
						if (result.account != null) {
							loginState = 5;
						}
					} else if (result.account.play == 0) {
						loginState = 2;
					} else {
						loginState = 0;
					}
				}
				// Marks playlist state dirty at once and posts a CallbackRunnable to run later on
				// the handler, both before the login handler is called.
				if (result.shuffle) {
					callback.playlistState.dirty = result.shuffle;
					callback.handler.post(new CallbackRunnable(callback, result.shuffle, 1));
				}
			}
			// Called even when result is null, with a null channel name.
			callback.handleLoginResponse(loginState, result, result != null ? result.channelName : null, showDialog); // コールバック
			break;
		default:
			// Kind 1 states: 4 for no result, and 1 for a missing session, a zero login status or
			// a missing account. It gives 2 for play 0 and 0 otherwise; a returned playlist is
			// stored in updateInfo in every non-null case.
			loginState = 1;
			if (result == null) {
				loginState = 4;
			} else {
				if (result.shuffle) {
					callback.playlistState.dirty = result.shuffle;
					callback.handler.post(new CallbackRunnable(callback, result.shuffle, 1));
				}
				if (result.playlist != null) {
					callback.playlistState.updateInfo = result.playlist;
				}
				if (result.source == null || result.source.loginStatus == 0) {
					loginState = 1;
				} else if (result.account == null) {
					loginState = 1;
				} else if (result.account.play == 0) {
					loginState = 2;
				} else {
					loginState = 0;
				}
			}
			// Request codes other than 0, 1, 2 and 7 deliver the result to no handler, and only
			// code 0 receives showDialog.
			switch (requestCode) {
			case 0:
				callback.handleReceiptResponse(loginState, result, result != null ? result.channelName : null, showDialog);
				break;
			case 1:
				callback.handlePeriodicAuth(loginState, result, result != null ? result.channelName : null);
				break;
			case 2:
				callback.handleAuthResponse(loginState, result, result != null ? result.channelName : null);
				break;
			case 7:
				callback.handleAuthFailure(loginState, result, result != null ? result.channelName : null);
				break;
			}
			break;
		}
	}
}
