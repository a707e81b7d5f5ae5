/*
 * Coordinates login, playback and channel lists between local storage (localStorage), network
 * tasks (networkLoader), the player service and the UI handler. Request methods such as
 * loginWithSequence, loginWithHash, registerDraftAccount and verifyReceipt only build and launch
 * AuthTask requests. The matching handle*Response methods take the result codes, save account
 * fields through ChannelRepository, update authState and playlistState, and end in dispatchResult,
 * which either posts a task for the listener through handler or raises a notice via
 * showNotification. Player control goes out as service intents carrying a playercommand extra.
 * Favorite, history and ranking lists are checked against the loaded groups in playlistState
 * before they are returned.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.android.billingclient.api.Purchase;
import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.app.UsenMusicPlayerService;

import billing.BillingManager;
import app.usen.codes.StatusCodes;
import app.command.CommandHandler;
import app.core.AppContext;
import dialog.MessageTask;
import app.channel.AccountCodec;
import app.channel.AccountInfo;
import app.channel.AuthInfo;
import app.channel.AuthState;
import app.channel.Channel;
import app.channel.ChannelLoadTask;
import app.channel.ChannelState;
import app.channel.ChannelSyncTask;
import model.DeviceId;
import app.channel.FileLogStore;
import app.channel.LabelValue;
import app.channel.QueueTrack;
import app.channel.MenuItem;
import app.channel.MenuStore;
import model.PurchaseResult;
import app.network.ApiRequest;
import app.network.AuthTask;
import app.network.ChannelRequest;
import app.network.CoverImageLoader;
import app.network.DeviceSession;
import app.network.DownloadTask;
import app.network.FavoriteChannelApi;
import app.network.PlayerClient;
import notification.NotificationBuilder;
import crash.report.MediaPlaybackController;
import app.bluetooth.BluetoothHelper;
import app.bluetooth.ChannelManager;
import app.bluetooth.ChannelRepository;
import app.update.ChannelUpdateRunnable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state sits in public fields, so other classes can read or replace any of them; busy,
 * requestSeq, retryCount and pendingStop are changed by the response handlers below and read again
 * by later calls.
 */
public final class PlaybackManager {
    /**
     * 10,800,000 ms equals three hours; the field is static and mutable, so one assignment changes
     * it for every instance.
     */
    public static long sessionTimeoutMillis = 10800000L;
    /**
     * Every post in this class goes through this handler, so DelayedAction, CallbackTask and
     * MessageTask run on the handler's thread instead of the calling one.
     */
    public Handler handler;
    /**
     * When true, playChannel refuses to start playback; the auth handlers clear it after they stop
     * the player.
     */
    public boolean busy;
    public MenuStore playlistState;
    public AuthState authState;
    public ChannelRepository localStorage;
    public FavoriteChannelApi networkLoader;
    /**
     * Set by clearAccount when it is called while online: playback is stopped and released, but
     * the account data is left in place.
     */
    public boolean pendingStop;
    public MediaPlaybackController playerControl;
    public UsenApplication playerApp;
    public UsenApplication appContext;
    public PlaybackCallback listener;
    public BluetoothHelper notifier;
    public BillingManager sessionHolder;
    /**
     * Read by playChannel and clearAccount; while offline, playChannel will replay even the
     * current channel, and clearAccount wipes stored account data at once.
     */
    public boolean online;
    public boolean ready;
    /**
     * Byte length of the channel database file, taken by loadChannelData before each sync request;
     * File.length gives 0 when the file does not exist.
     */
    public long dbSize;
    public FileLogStore settingsState;
    /**
     * Last purchase pair built by handlePurchaseResult.
     */
    public LabelValue purchaseReceipt;
    /**
     * Sequence number sent by loginWithSequence; handleAuthResponse resets it to 0 on codes 1 and
     * 4.
     */
    public int requestSeq;
    /**
     * Count of consecutive code-4 replies in handlePeriodicAuth; any other code resets it to 0.
     */
    public int retryCount;

    /**
     * Returns the MD5 of the input's default-charset bytes as 32 lowercase hex digits, or "" if
     * the digest is unavailable; a null input throws NullPointerException.
     */
    public static String md5(String input) {
        String hexString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digestValue = md.digest();
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < digestValue.length; i++) {
                // Masking with 0xFF maps the signed byte onto 0..255, so byte -1 gives "ff" rather
                // than a sign-extended "ffffffff".
                String s = Integer.toHexString(digestValue[i] & 0xFF);
                // Bytes below 16 give a single hex digit; the zero pad keeps each byte at two
                // characters, e.g. 0x0a becomes "0a", so the 16-byte digest always yields 32
                // characters.
                while (s.length() < 2) {
                    s = "0" + s;
                }
                buffer.append(s);
            }
            hexString= buffer.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * Turns a billing result into a listener callback. Response code 1 or a missing purchase
     * reports a null receipt; otherwise the purchase's two strings become a LabelValue in the form
     * verifyReceipt expects. With no listener registered, a notice under handler code 12 is raised
     * instead.
     */
    public final void handlePurchaseResult(PurchaseResult result) {
        // Cleared first, so a failed result never leaves the receipt from an earlier purchase in
        // the field.
        this.purchaseReceipt = null;
        int responseCode = result.responseCode;
        if (responseCode != 1) {
            Purchase purchase = (Purchase) result.purchase;
            if (purchase != null) {
                JSONObject json = purchase.c;
                json.optString("packageName");
                json.optLong("purchaseTime");
                json.optInt("purchaseState", 1);
                json.optString("developerPayload");
                json.optString("token", json.optString("purchaseToken"));
                json.optBoolean("autoRenewing");
                TextUtils.isEmpty(json.optString("orderId"));
                // verifyReceipt sends label Base64-encoded as the receipt and value as the
                // signature, so this pair can go to it unchanged.
                LabelValue receipt = new LabelValue();
                receipt.label = purchase.a;
                receipt.value = purchase.b;
                this.purchaseReceipt = receipt;
                PlaybackCallback callback = this.listener;
                if (callback != null) {
                    callback.onPaymentResult(result.requestCode, result.responseCode, (String) result.message, receipt);
                } else {
                    // Handler code 12 sends the notice down the generic MainActivity path in
                    // showNotification.
                    showNotification(12, "AE0006");
                }
                return;
            }
        }
        // Reached when responseCode is 1 or no Purchase came back; the response code is passed on
        // unchanged with a null receipt.
        PlaybackCallback callback = this.listener;
        if (callback != null) {
            callback.onPaymentResult(result.requestCode, responseCode, (String) result.message, null);
        } else {
            showNotification(12, "AE0006");
        }
    }

    /**
     * Does nothing when showDialog is false; otherwise it posts a MessageTask carrying the text,
     * so the message is shown on the handler's thread.
     */
    public final void notifyMessage(String messageText, boolean showDialog) {
        if (showDialog) {
            this.handler.post(new MessageTask(this, showDialog, messageText));
        }
    }

    /**
     * Reads from the second of the two preference files held in AuthState, the same file that
     * holds login_id and hash_password.
     */
    public final String getDraftAccountFlag() {
        AuthState authState = (AuthState) this.localStorage.settings;
        return authState.readString((SharedPreferences) authState.second, "draft_account_flag");
    }

    /**
     * Loads the saved favorites and marks each entry visible only if its code is among the loaded
     * groups. Visible entries are then refreshed from the matching group. The list is stored in
     * playlistState and a copy is returned, so a caller that edits the result leaves the stored
     * list unchanged.
     */
    public final ArrayList syncFavorites() {
        ArrayList favoriteList = new ArrayList();
        try {
            // A JSON error is printed and the empty list is kept, so playlistState ends up holding
            // no favorites rather than stale ones.
            favoriteList = this.localStorage.getFavoriteList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator it = favoriteList.iterator();
        while (it.hasNext()) {
            Channel ch = (Channel) it.next();
            ch.visible = this.playlistState.containsGroup(ch.code);
            if (ch.visible) {
                // findChannelOrDefault falls back to the default channel and the code is copied
                // along with the other fields, so an entry can take the default's code; a null
                // here, meaning no default either, hides the entry.
                Channel resolved = findChannelOrDefault(ch.code);
                if (resolved != null) {
                    ch.title = resolved.title;
                    ch.iconPath = resolved.iconPath;
                    ch.code = resolved.code;
                    ch.count = resolved.count;
                    ch.index = resolved.index;
                } else {
                    ch.visible = false;
                }
            }
        }
        this.playlistState.setChannels(favoriteList);
        return this.playlistState.copyChannels();
    }

    /**
     * Builds a fresh copy of every scene in playlistState.allItems and adds a count to the label
     * when the count map for item's group holds that scene's group code. Returns null for a null
     * item, and the stored scenes are never changed.
     */
    public final ArrayList buildSceneLabels(MenuItem item) {
        if (item == null) {
            return null;
        }
        List<MenuItem> sceneList = this.playlistState.allItems;
        HashMap<String, String> countMap = this.localStorage.getGenreCounts(item.groupCode);
        ArrayList<MenuItem> group = new ArrayList<>();
        for (MenuItem scene : sceneList) {
            MenuItem menuItem = new MenuItem();
            menuItem.groupCode = scene.groupCode;
            menuItem.code = scene.code;
            menuItem.name = scene.name;
            if (countMap.containsKey(menuItem.groupCode)) {
                // Appends the count between the two escaped bracket characters, e.g. name Jazz
                // with count 12 becomes Jazz, open bracket, 12, close bracket; scenes without a
                // count keep the bare name.
                menuItem.name = StatusCodes.appendTwo(new StringBuilder().append(menuItem.name).append("\uff08"), countMap.get(menuItem.groupCode), "\uff09");
            }
            group.add(menuItem);
        }
        return group;
    }

    /**
     * Starts playback of channelId through the player service. The channel must resolve (unknown
     * codes fall back to the default), nothing may be busy, and while online it must differ from
     * the current channel; otherwise DelayedAction 7 is posted instead.
     */
    public final void playChannel(String channelId, String calledModule, String cref) {
        boolean isOnline = this.online;
        Channel channel = findChannelOrDefault(channelId);
        Channel currentChannel = this.playlistState.currentGroup;
        // Short-circuit order matters: currentChannel.code is read only while online, so offline a
        // null current channel does not throw.
        if (channel != null && (!isOnline || !channel.code.equals(currentChannel.code)) && !busy) {
            // The new channel is stored before the session check, so the selection has already
            // moved even when playback cannot start.
            this.playlistState.currentGroup = channel;
            // Without a saved session id no command reaches the service; DelayedAction 10 is
            // posted for the UI instead.
            if (!hasSessionId()) {
                this.handler.post(new DelayedAction(this, 10));
                return;
            }
            Intent playIntent = new Intent(this.playerApp, UsenMusicPlayerService.class);
            playIntent.setAction("com.galreno.smart.sumahodeusen.action.player.command");
            playIntent.putExtra("playercommand", "play");
            playIntent.putExtra("cref", cref);
            playIntent.putExtra("calledmodule", calledModule);
            this.playerApp.startService(playIntent);
        } else {
            this.handler.post(new DelayedAction(this, 7));
        }
    }

    public final String getLoginId() {
        AuthState authState = (AuthState) this.localStorage.settings;
        return authState.readString((SharedPreferences) authState.second, "login_id");
    }

    /**
     * Sends a purchase receipt for server-side login as request kind 5, with the Android ID as
     * device_id and device_div fixed to 1; the pair comes from handlePurchaseResult.
     */
    public final void verifyReceipt(LabelValue signedReceipt) {
        AuthInfo params = new AuthInfo(this.localStorage.getChannelDbVersion(), this.networkLoader.getAppVersion(), Build.VERSION.SDK_INT);
        int deviceFlags = DeviceId.flags;
        String deviceId = Settings.Secure.getString(this.appContext.getContentResolver(), "android_id");
        AuthTask authTask = new AuthTask(this.networkLoader, params, false);
        byte[] receiptBytes = new byte[0];
        try {
            // UTF-8 is always supported on the platform, so the catch only satisfies the checked
            // exception; if it ever ran, an empty receipt would be sent.
            receiptBytes = signedReceipt.label.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Flag 2 is Base64.NO_WRAP, which keeps the encoded receipt on one line with no newline
        // characters.
        authTask.http.putParam("receipt", Base64.encodeToString(receiptBytes, 2));
        authTask.http.putParam("signature", signedReceipt.value);
        authTask.http.putParam("device_id", deviceId);
        authTask.http.putParam("device_div", "1");
        authTask.favoritesOnly = true;
        authTask.http.second = "api.musicapp.example/app/secure_api/receipt_login.php?";
        authTask.execute(new Integer[]{Integer.valueOf(5)});
    }

    /**
     * Returns the remembered account id. The stored value is encrypted: an empty stored value is
     * returned as-is, a failed decrypt or malformed JSON gives "", and a decoded JSON array gives
     * the account_id of its last element.
     */
    public final String getAccountId() {
        AuthState authState = (AuthState) this.localStorage.settings;
        String rawId = ((SharedPreferences) authState.second).getString("account_id", "");
        if ("".equals(rawId)) {
            return rawId;
        }
        String decoded = "";
        // The codec is keyed with the string held in authState.value; if decrypt returns null, the
        // result stays "".
        byte[] decodedBytes = new AccountCodec(((String) authState.value)).decrypt(rawId);
        if (decodedBytes != null) {
            try {
                JSONArray jsonArray = new JSONArray(new String(decodedBytes));
                String entryId = null;
                int index = 0;
                // Each element overwrites entryId, so only the last object's id survives; for an
                // empty array entryId stays null and null is returned.
                while (true) {
                    if (index >= jsonArray.length()) {
                        break;
                    }
                    entryId = jsonArray.getJSONObject(index).getString("account_id");
                    index++;
                }
                decoded = entryId;
            } catch (JSONException e) {
                // malformed data leaves the id empty
            }
        }

        return decoded;
    }

    /**
     * Starts a cover-image loader thread for playLog at list position index unless 10 loaders are
     * already counted on the network loader; past that limit the request is dropped, not queued.
     */
    public final void fetchPlayInfo(QueueTrack playLog, int index) {
        String stationId = playLog.stationId;
        FavoriteChannelApi task = this.networkLoader;
        if (task.coverLoadCount < 10) {
            CoverImageLoader download = new CoverImageLoader();
            download.owner = task;
            download.request = playLog;
            download.index = index;
            download.start();
            // The loader thread counts down under the same lock.
            synchronized (task) { task.coverLoadCount++; }
        }
    }

    /**
     * Saves the remember-account choice with commit, which writes synchronously; turning it off
     * also erases the saved account id, so getAccountId then returns "".
     */
    public final void setAccountCheck(boolean isChecked) {
        ChannelRepository channels = this.localStorage;
        SharedPreferences.Editor editor = ((SharedPreferences) ((AuthState) channels.settings).second).edit();
        editor.putBoolean("account_check", isChecked);
        editor.commit();
        if (!isChecked) {
            channels.saveAccountId("");
        }
    }

    /**
     * Handles the reply to an auth request made before playback. Codes 0 and 2 save the returned
     * account, 1 either stops everything (no session) or clears the account, and 4 resets
     * requestSeq. After dispatching to the listener as type 3, code 0 and unrecognised codes
     * broadcast the auth code and key list so playback proceeds. The other codes stop the player
     * and post DelayedAction 13.
     */
    public final void handleAuthResponse(int responseCode, ChannelRequest request, String responseData) {
        Handler eventHandler = this.handler;
        ChannelRepository channels = this.localStorage;
        int actionCode;
        switch (responseCode) {
            case 0: {
                AuthInfo info = request.source;
                AccountInfo account = request.account;
                applyAuthInfo(info, account);
                channels.saveLoginId(account.loginId);
                channels.saveHashPassword(account.hashPassword);
                channels.saveDraftAccountFlag(account.draftAccountFlag);
                channels.saveCourseId(account.courseId);
                channels.saveStorePaymentDisp(account.storePaymentDisp);
                actionCode = 12;
                break;
            }
            case 1:
                this.requestSeq = 0;
                // With no session there is nothing to clear, so the player is stopped and
                // released, busy is cleared and DelayedAction 12 is posted, and the dispatch below
                // is skipped.
                if (!hasSessionId()) {
                    sendStopCommand();
                    this.playerControl.release();
                    this.busy = false;
                    eventHandler.post(new DelayedAction(this, 12));
                    return;
                }
                clearAccount();
                actionCode = 8;
                break;
            case 2: {
                AuthInfo info = request.source;
                AccountInfo account2 = request.account;
                applyAuthInfo(info, account2);
                channels.saveLoginId(account2.loginId);
                channels.saveHashPassword(account2.hashPassword);
                channels.saveDraftAccountFlag(account2.draftAccountFlag);
                channels.saveCourseId(account2.courseId);
                channels.saveStorePaymentDisp(account2.storePaymentDisp);
                // A repeat request only stops the player and shows responseData as a message; the
                // dispatch, log deletion and UI refresh below are skipped.
                if (request.repeat) {
                    sendStopCommand();
                    this.busy = false;
                    notifyMessage(responseData, request.repeat);
                    return;
                }
                actionCode = 7;
                break;
            }
            case 4:
                this.requestSeq = 0;
                actionCode = 6;
                break;
            default:
                actionCode = -1;
                break;
        }
        dispatchResult(3, responseCode, actionCode, responseData, true);
        // Code 4 leaves the logged range in storage; every other outcome deletes it.
        if (responseCode != 4) {
            channels.deleteLoggedRange();
        }
        // Only actionCode 12 (code 0) and -1 (unrecognised codes) go on to playback; actions 6, 7
        // and 8 end the attempt here.
        if (actionCode != 12 && actionCode != -1) {
            sendStopCommand();
            this.busy = false;
            notifyUiRefresh();
            eventHandler.post(new DelayedAction(this, 13));
            return;
        }
        // The track triple holds the last channel code in value, the auth code in first and the
        // key list in second; request.track must be non-null on this path.
        String account3 = (String) request.track.value;
        this.playlistState.lastChannelCode = account3;
        Intent intent = new Intent("com.galreno.smart.sumahodeusen.action.authcode.play");
        intent.putExtra("authcode", (String) request.track.first);
        intent.putStringArrayListExtra("keylist", (ArrayList) request.track.second);
        this.playerApp.sendBroadcast(intent);
    }

    /**
     * Sends the saved favorite list to the server under the current session id with mode 1; if the
     * stored list has a JSON error, it is printed and nothing is sent.
     */
    public final void refreshPlaylistView() {
        ChannelRepository channels = this.localStorage;
        try {
            this.networkLoader.syncFavoriteChannels(1, channels.getSessionId(), channels.getFavoriteList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the sequential-login reply. If the reply carries a session id, it first stores the
     * auth data, replaces the channel list with the returned queue and records an MD5 of the
     * Android ID as sequential_id. Codes 0 and 2 then save the account and reset the current
     * channel to the default, and codes 1 and 5 may remember the login id. The result is
     * dispatched as type 0.
     */
    public final void handleLoginResponse(int responseCode, ChannelRequest request, String responseData, boolean triggerLogin) {
        AuthState auth = this.authState;
        MenuStore menu = this.playlistState;
        ChannelRepository channels = this.localStorage;
        if (request != null) {
            AuthInfo info = request.source;
            auth.second = info;
            auth.first = request.account;
            String sessionId = info.sessionId;
            if (sessionId != null && sessionId.length() != 0) {
                // A missing or empty queue leaves the current channel list and the saved favorites
                // alone; only a non-empty queue replaces both and posts DelayedAction 11.
                ArrayList queue = request.queue;
                if (queue != null && queue.size() != 0) {
                    menu.setChannels(queue);
                    channels.saveFavoriteList(queue);
                    this.handler.post(new DelayedAction(this, 11));
                }
                String androidId = Settings.Secure.getString(this.appContext.getContentResolver(), "android_id");
                // loginWithSequence compares this hash with a fresh one and sends an empty session
                // id when they differ, so a session saved under another Android ID is not reused.
                String accountId = md5(androidId);
                SharedPreferences.Editor editor = ((SharedPreferences) ((AuthState) channels.settings).first).edit();
                editor.putString("sequential_id", accountId);
                editor.commit();
            }
        }
        int actionCode;
        switch (responseCode) {
            case 0: {
                channels.saveSessionId(request.source.sessionId);
                AccountInfo account = request.account;
                channels.saveLoginId(account.loginId);
                channels.saveHashPassword(account.hashPassword);
                channels.saveDraftAccountFlag(account.draftAccountFlag);
                channels.saveCourseId(account.courseId);
                channels.saveStorePaymentDisp(account.storePaymentDisp);
                // A non-zero draft flag marks a draft account: the pending id in auth.value is
                // saved only when the remember box is ticked, and is then cleared. An empty or
                // zero flag saves the login id itself. A non-numeric flag makes parseInt throw
                // NumberFormatException.
                if (!TextUtils.isEmpty(account.draftAccountFlag) && Integer.parseInt(account.draftAccountFlag) != 0) {
                    if (channels.isAccountChecked()) {
                        channels.saveAccountId((String) auth.value);
                        auth.value = "";
                    } else {
                        channels.saveAccountId("");
                    }
                } else {
                    channels.saveAccountId(account.loginId);
                }
                menu.currentGroup = getDefaultChannel();
                actionCode = 12;
                break;
            }
            case 1:
            case 5: {
                AccountInfo account3 = request.account;
                // On failure codes 1 and 5 the login id is still saved when one came back.
                if (account3 != null && !account3.loginId.isEmpty()) {
                    channels.saveAccountId(request.account.loginId);
                }
                if (request.repeat) {
                    notifyMessage(responseData, request.repeat);
                    return;
                }
                actionCode = 8;
                break;
            }
            case 2: {
                channels.saveSessionId(request.source.sessionId);
                AccountInfo account2 = request.account;
                channels.saveLoginId(account2.loginId);
                channels.saveHashPassword(account2.hashPassword);
                channels.saveDraftAccountFlag(account2.draftAccountFlag);
                channels.saveCourseId(account2.courseId);
                channels.saveStorePaymentDisp(account2.storePaymentDisp);
                if (channels.isAccountChecked()) {
                    channels.saveAccountId((String) auth.value);
                    auth.value = "";
                } else {
                    channels.saveAccountId("");
                }
                menu.currentGroup = getDefaultChannel();
                actionCode = 7;
                break;
            }
            // Here code 3, not 4, maps to action 6; code 4 falls to the default and gives -1.
            case 3:
                actionCode = 6;
                break;
            default:
                actionCode = -1;
                break;
        }
        dispatchResult(0, responseCode, actionCode, responseData, triggerLogin);
    }

    /**
     * Stores the pair in authState only and persists nothing, so callers save the account fields
     * to storage separately.
     */
    public final void applyAuthInfo(AuthInfo authInfo, AccountInfo accountInfo) {
        AuthState auth = this.authState;
        auth.second = authInfo;
        auth.first = accountInfo;
    }

    /**
     * Routes a result to the UI. Type 0 always posts an ErrorNotifyTask, and types 1, 2 and 3 post
     * a CallbackTask when a listener exists, with types 2 and 3 tagged 1 and 2. With no listener,
     * or an unknown type, a notice is raised under resultCode: a fixed message key is used when
     * resultCode is 6, and the message text otherwise.
     */
    public final void dispatchResult(int type, int apiCode, int resultCode, String message, boolean triggerLogin) {
        Handler eventHandler = this.handler;
        switch (type) {
            case 0:
                eventHandler.post(new ErrorNotifyTask(this, apiCode, message, triggerLogin, resultCode));
                return;
            case 1:
                if (this.listener != null) {
                    eventHandler.post(new CallbackTask(this, apiCode, message, triggerLogin));
                    return;
                }
                break;
            case 2:
                if (this.listener != null) {
                    eventHandler.post(new CallbackTask(this, apiCode, message, 1));
                    return;
                }
                break;
            case 3:
                if (this.listener != null) {
                    eventHandler.post(new CallbackTask(this, apiCode, message, 2));
                    return;
                }
                break;
            default:
                break;
        }
        // Example: handleReceiptResponse with code 4 and no listener gives resultCode 6, so the
        // fixed key replaces responseData as the lookup key.
        if (resultCode == 6) {
            showNotification(resultCode, "AE0004");
        } else {
            showNotification(resultCode, message);
        }
    }

    /**
     * Logs in with the stored login id and password hash when both exist; if either is empty, it
     * asks for a new draft account as request kind 4. Both paths send the Android ID as device_id.
     */
    public final void registerDraftAccount() {
        String loginId = getLoginId();
        AuthState authState = (AuthState) this.localStorage.settings;
        String hashPassword = authState.readString((SharedPreferences) authState.second, "hash_password");
        Context ctx = this.appContext;
        int deviceFlags = DeviceId.flags;
        String deviceId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        // An empty string for either stored value sends the device down the draft-account path.
        if (loginId.isEmpty() || hashPassword.isEmpty()) {
            AuthTask authTask = new AuthTask(this.networkLoader, new AuthInfo(this.localStorage.getChannelDbVersion(), this.networkLoader.getAppVersion(), Build.VERSION.SDK_INT), false);
            authTask.http.putParam("device_id", deviceId);
            authTask.http.putParam("device_div", "1");
            authTask.favoritesOnly = true;
            authTask.http.second = "api.musicapp.example/app/secure_api/draft_account.php?";
            authTask.execute(new Integer[]{Integer.valueOf(4)});
        } else {
            loginWithHash(loginId, hashPassword, deviceId);
        }
    }

    /**
     * Sends request kind 6 with the given id and password hash; the AuthTask is built with a
     * DeviceSession rather than an AuthInfo.
     */
    public final void loginWithHash(String loginId, String hashPassword, String deviceId) {
        DeviceSession params = new DeviceSession(this.localStorage.getChannelDbVersion(), this.networkLoader.getAppVersion(), Build.VERSION.SDK_INT);
        AuthTask authTask = new AuthTask(this.networkLoader, params, false);
        authTask.http.putParam("uid", loginId);
        authTask.http.putParam("hashpwd", hashPassword);
        authTask.http.putParam("device_id", deviceId);
        authTask.http.putParam("device_div", "1");
        authTask.favoritesOnly = true;
        authTask.http.second = "api.musicapp.example/app/secure_api/hash_login.php?";
        authTask.execute(new Integer[]{Integer.valueOf(6)});
    }

    /**
     * Starts the sequential login as request kind 0, sending the play log, the current channel
     * code and requestSeq. The saved session id is sent only when the stored sequential_id matches
     * the MD5 of the current Android ID; otherwise an empty id is sent.
     */
    public final void loginWithSequence() {
        ChannelRepository channels = this.localStorage;
        String playLog = channels.buildPlayLogJson();
        String sessionId = channels.getSessionId();
        String androidId = Settings.Secure.getString(this.appContext.getContentResolver(), "android_id");
        String accountId = md5(androidId);
        String prevAccountId = ((SharedPreferences) ((AuthState) this.localStorage.settings).first).getString("sequential_id", "");
        // An absent sequential_id reads as "", which never equals a 32-digit hash, so after
        // clearAccount the session id is always sent empty.
        if (!prevAccountId.equals(accountId)) {
            sessionId = "";
        }
        // playlistState.currentGroup must be set here; a null current channel throws before any
        // request is made.
        ApiRequest request = new ApiRequest(sessionId, null, channels.getChannelDbVersion(), this.networkLoader.getAppVersion(), this.playlistState.currentGroup.code, playLog, this.requestSeq, Build.VERSION.SDK_INT, null, null);
        new AuthTask(this.networkLoader, request, false).execute(new Integer[]{Integer.valueOf(0)});
    }

    /**
     * Only sends the stop command; unlike sendFinishCommand it leaves playerControl alone, so
     * callers that also need a release call it themselves.
     */
    public final void sendStopCommand() {
        Intent stopIntent = new Intent(this.playerApp, UsenMusicPlayerService.class);
        stopIntent.setAction("com.galreno.smart.sumahodeusen.action.player.command");
        stopIntent.putExtra("playercommand", "stop");
        this.playerApp.startService(stopIntent);
    }

    /**
     * Offline, it wipes the session: auth state is set to null, the first preference file is
     * cleared, channel prefs are removed and playlistState is reset to the default channel with no
     * list or update info. DelayedAction 3 is posted only when a listener exists. Online, it only
     * stops and releases the player and sets pendingStop.
     */
    public final void clearAccount() {
        if (!this.online) {
            this.authState.second = null;
            this.authState.first = null;
            ChannelRepository channels = this.localStorage;
            SharedPreferences.Editor editor = ((SharedPreferences) ((AuthState) channels.settings).first).edit();
            // Clears the whole first preference file, courseid and sequential_id included.
            editor.clear();
            editor.commit();
            channels.clearChannelPrefs();
            // Computed after the clear, so isCourseMissing is true and the default comes from
            // MenuStore.selectedChannel.
            Channel defaultChannel = getDefaultChannel();
            MenuStore menu = this.playlistState;
            menu.currentGroup = defaultChannel;
            menu.updateInfo = null;
            menu.setChannels(null);
            if (this.listener == null) {
                return;
            }
            this.handler.post(new DelayedAction(this, 3));
            return;
        }
        sendStopCommand();
        this.playerControl.release();
        this.pendingStop = true;
    }

    /**
     * Handles the periodic re-auth reply during playback. Code 0 passes the fresh auth code and
     * keys to the player service, 1 stops, releases and clears the account, 2 stops and releases,
     * and code 4 is absorbed twice before playback stops. Results go to the listener as type 2.
     */
    public final void handlePeriodicAuth(int responseCode, ChannelRequest request, String responseData) {
        int resultCode = responseCode;
        int actionCode;
        switch (responseCode) {
            case 0:
                applyAuthInfo(request.source, request.account);
                Intent session = new Intent(this.playerApp, UsenMusicPlayerService.class);
                session.setAction("com.galreno.smart.sumahodeusen.action.player.command");
                session.putExtra("playercommand", "periodicalauth");
                session.putExtra("authcode", (String) request.track.first);
                session.putStringArrayListExtra("keylist", (ArrayList) request.track.second);
                this.playerApp.startService(session);
                actionCode = 12;
                break;
            case 1:
                sendStopCommand();
                this.playerControl.release();
                clearAccount();
                actionCode = 8;
                break;
            case 2:
                sendStopCommand();
                this.playerControl.release();
                applyAuthInfo(request.source, request.account);
                if (request.repeat) {
                    notifyMessage(responseData, request.repeat);
                    return;
                }
                actionCode = 7;
                break;
            case 4:
                // Post-increment trace from 0: the first two code-4 replies (0 and 1 are below 2)
                // are reported as code 0 with action -1; the third (2 >= 2) stops playback and
                // reports action 6, leaving the counter at 3.
                if (this.retryCount++ >= 2) {
                    sendStopCommand();
                    actionCode = 6;
                } else {
                    resultCode = 0;
                    actionCode = -1;
                }
                break;
            default:
                actionCode = -1;
                break;
        }
        // Any other code deletes the logged range and starts the code-4 count again from 0.
        if (responseCode != 4) {
            this.localStorage.deleteLoggedRange();
            this.retryCount = 0;
        }
        dispatchResult(2, resultCode, actionCode, responseData, true);
    }

    /**
     * Adds channelCode to the favorites when it is not already listed, then saves and pushes the
     * whole list. A null code or a null list adds nothing, yet the save and the server push still
     * run.
     */
    public final void addChannel(String channelCode) {
        MenuStore menu = this.playlistState;
        boolean alreadyExists = channelCode == null;
        if (!alreadyExists && menu.channels != null) {
            Iterator it = menu.channels.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (((Channel) it.next()).code.equals(channelCode)) {
                    alreadyExists = true;
                    break;
                }
            }
            if (!alreadyExists) {
                menu.channels.add(new Channel(channelCode));
                // The menu is marked as changed only when an entry was really added; a duplicate
                // code leaves refreshing unchanged.
                menu.refreshing = true;
            }
        }
        ArrayList newList = menu.copyChannels();
        this.localStorage.saveFavoriteList(newList);
        refreshPlaylistView();
    }

    /**
     * Removes every entry with channelCode, not just the first, then saves and pushes the list the
     * same way as addChannel, even when nothing matched.
     */
    public final void removeChannel(String channelCode) {
        MenuStore menu = this.playlistState;
        if (!(channelCode == null || menu.channels == null)) {
            for (int i = 0; i < menu.channels.size(); i++) {
                if (((Channel) menu.channels.get(i)).code.equals(channelCode)) {
                    // The next entry moves into this index, so it is checked again.
                    menu.channels.remove(i--);
                    menu.refreshing = true;
                }
            }
        }
        ArrayList newList = menu.copyChannels();
        this.localStorage.saveFavoriteList(newList);
        refreshPlaylistView();
    }

    /**
     * Reads every scene row ordered by sort_id, then by scene number, while holding the database
     * object's lock, so other code that locks the same object cannot query at the same time.
     * Column 0 becomes the group code and column 1 the name.
     */
    public final void loadSceneList() {
        ChannelManager database = (ChannelManager) this.localStorage.owner;
        synchronized (database) {
            ArrayList sceneList = new ArrayList<>();
            Cursor cursor = ((SQLiteDatabase) database.first)
                    .rawQuery("select * from m_ch_scene order by m_ch_scene.sort_id asc, ch_scene_no asc", null);
            try {
                while (cursor.moveToNext()) {
                    MenuItem scene = new MenuItem();
                    scene.groupCode = cursor.getString(0);
                    scene.name = cursor.getString(1);
                    sceneList.add(scene);
                }
            } finally {
                // The finally block closes the cursor even if a read throws.
                cursor.close();
            }
        }
    }

    /**
     * Handles account data like handleAuthResponse but never touches the player: codes 0 and 2
     * save the account, 1 clears it, and 4 gives action 6. The result is posted as a
     * MessageRunnable of kind 1, with the account attached when a request exists.
     */
    public final void handleAuthFailure(int responseCode, ChannelRequest request, String responseData) {
        ChannelRepository channels = this.localStorage;
        int actionCode;
        switch (responseCode) {
            case 0: {
                AuthInfo info = request.source;
                AccountInfo account = request.account;
                applyAuthInfo(info, account);
                channels.saveLoginId(account.loginId);
                channels.saveHashPassword(account.hashPassword);
                channels.saveDraftAccountFlag(account.draftAccountFlag);
                channels.saveCourseId(account.courseId);
                channels.saveStorePaymentDisp(account.storePaymentDisp);
                actionCode = 12;
                break;
            }
            case 1:
                clearAccount();
                actionCode = 8;
                break;
            case 2: {
                AuthInfo info2 = request.source;
                AccountInfo account2 = request.account;
                applyAuthInfo(info2, account2);
                channels.saveLoginId(account2.loginId);
                channels.saveHashPassword(account2.hashPassword);
                channels.saveDraftAccountFlag(account2.draftAccountFlag);
                channels.saveCourseId(account2.courseId);
                channels.saveStorePaymentDisp(account2.storePaymentDisp);
                if (request.repeat) {
                    notifyMessage(responseData, request.repeat);
                    return;
                }
                actionCode = 7;
                break;
            }
            case 4:
                actionCode = 6;
                break;
            default:
                actionCode = -1;
                break;
        }
        if (responseCode != 4) {
            channels.deleteLoggedRange();
        }
        if (request == null) {
            this.handler.post(new MessageRunnable(this, responseCode, responseData, null, actionCode, 1));
        } else {
            this.handler.post(new MessageRunnable(this, responseCode, responseData, request.account, actionCode, 1));
        }
    }

    /**
     * Asks for fresh channel data, sending db_ver and the app version "a" only when each is known.
     * The database file name comes from preferences, with a built-in fallback name.
     */
    public final void loadChannelData() {
        this.dbSize = this.appContext.getDatabasePath(AppContext.getPreferences().getString("database_name", "usen_data.db")).length();
        ChannelRepository channels = this.localStorage;
        String dbVersion = channels.getChannelDbVersion();
        FavoriteChannelApi api = this.networkLoader;
        String version = api.getAppVersion();
        ChannelSyncTask task = new ChannelSyncTask();
        task.target = new PlayerClient();
        task.holder = api.context;
        task.result = api;
        ((ChannelManager) task.target).second = "api.musicapp.example/app/api/getChannelData.php?";
        if (dbVersion != null) {
            ((ChannelManager) task.target).putParam("db_ver", dbVersion);
        }
        if (version != null) {
            ((ChannelManager) task.target).putParam("a", version);
        }
        task.execute(new String[0]);
    }

    public final boolean isReady() {
        return this.ready;
    }

    /**
     * Maps a one-letter list type to one of four static MenuStore lists and returns the shared
     * list itself, not a copy; any other type, null included, gives null.
     */
    public final List getChannelList(String listType) {
        if ("A".equals(listType)) {
            return MenuStore.favoriteItems;
        }
        if ("B".equals(listType)) {
            return MenuStore.recentItems;
        }
        if ("C".equals(listType)) {
            return MenuStore.pinnedItems;
        }
        if ("D".equals(listType)) {
            return MenuStore.historyItems;
        }
        return null;
    }

    /**
     * Unknown codes fall back to the default channel, so a null result means neither the code nor
     * the default is among the loaded groups.
     */
    public final Channel findChannelOrDefault(String channelCode) {
        Channel channel = this.playlistState.findGroup(channelCode);
        if (channel != null) {
            return channel;
        }
        return getDefaultChannel();
    }

    /**
     * Picks MenuStore.selectedChannel when no course id is stored and MenuStore.currentChannel
     * otherwise, then looks its code up again among the loaded groups, so it returns null when
     * that group is not loaded.
     */
    public final Channel getDefaultChannel() {
        return this.playlistState.findGroup((isCourseMissing() ? MenuStore.selectedChannel : MenuStore.currentChannel).code);
    }

    /**
     * Reads courseid from the first preference file; an empty or absent value counts as missing.
     */
    public final boolean isCourseMissing() {
        AuthState authState = (AuthState) this.localStorage.settings;
        return TextUtils.isEmpty(authState.readString((SharedPreferences) authState.first, "courseid"));
    }

    /**
     * Shows a channel icon. A cached file in the icon directory is loaded from disk; otherwise,
     * when all arguments are valid, a download thread fetches coverUrl and saves it as iconName,
     * with at most 10 downloads counted at once. When any argument is null or empty,
     * ChannelUpdateRunnable 14 is posted with iconName instead.
     */
    public final void loadThumbnail(String iconName, String coverUrl, ImageView target) {
        ChannelManager store = (ChannelManager) this.localStorage.owner;
        if (iconName != null && iconName.length() != 0 && coverUrl != null && coverUrl.length() != 0 && target != null) {
            File parentFile = ChannelManager.getChannelIconFile((Context) store.second);
            if (parentFile.exists()) {
                File iconFile = new File(parentFile.getAbsolutePath(), iconName);
                if (iconFile.exists()) {
                    new ChannelLoadTask(store, iconFile.getAbsolutePath(), coverUrl, target).execute(new Integer[0]);
                    return;
                }
            }
        }
        FavoriteChannelApi api = this.networkLoader;
        if (iconName != null) {
            if (iconName.length() != 0 && coverUrl != null && coverUrl.length() != 0 && target != null) {
                // Once 10 downloads are counted, the request is dropped without posting anything.
                if (api.iconDownloadCount < 10) {
                    DownloadTask download = new DownloadTask();
                    download.context = api.context;
                    download.owner = api;
                    download.fileName = iconName;
                    download.imageView = target;
                    download.url = coverUrl;
                    download.start();
                    synchronized (api) { api.iconDownloadCount++; }
                }
                return;
            }
        }
        // Posted through the handler of api.playbackManager rather than this.handler.
        PlaybackManager callback = api.playbackManager;
        callback.handler.post(new ChannelUpdateRunnable(14, callback, iconName));
    }

    /**
     * Resolves key to a message text and shows it. The text comes from storage, or else from the
     * built-in table of 12 codes; with no match, nothing is shown. When the Bluetooth remote is
     * ready, the key is also mapped through the table of 18 codes and sent to the device.
     * Otherwise a system notice is built whose tap target depends on handlerCode.
     */
    public final void showNotification(int handlerCode, String key) {
        if (!TextUtils.isEmpty(key)) {
            String message = this.localStorage.getMessage(key);
            if (message == null) {
                int[] codes = StatusCodes.values(12);
                int length = codes.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        message = null;
                        break;
                    }
                    int code = codes[i];
                    if (TextUtils.equals(key, StatusCodes.codeOf(code))) {
                        message = StatusCodes.messageOf(code);
                        break;
                    }
                    i++;
                }
            }
            if (message == null) {
                return;
            }
            BluetoothHelper bluetoothManager = this.playerApp.bluetoothRemote;
            if (bluetoothManager.isReady()) {
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                CommandHandler sender = (CommandHandler) bluetoothManager.first;
                int[] codes2 = StatusCodes.values(18);
                int length2 = codes2.length;
                int i2 = 0;
                int replyCmd;
                while (true) {
                    if (i2 >= length2) {
                        replyCmd = 0;
                        break;
                    }
                    int code2 = codes2[i2];
                    if (TextUtils.equals(key, StatusCodes.codeOf(code2))) {
                        replyCmd = StatusCodes.numberOf(code2);
                        break;
                    }
                    i2++;
                }
                // The event is sent even when no command matched, with replyCmd 0; only a match
                // stops the local notice.
                sender.sendEvent(replyCmd, key, message);
                // a known command was handed to the connected device instead of a notification
                if (replyCmd != 0) {
                    return;
                }
            }
            BluetoothHelper notifier2 = this.notifier;
            NotificationManager notificationManager = (NotificationManager) notifier2.second;
            Context ctx = (Context) notifier2.first;
            // Handler code 12 and codes 3, 4 and 6 to 9 all end up in the generic notice below;
            // codes 2 and 5 get their own tap targets, and any other code shows nothing.
            if (handlerCode != 12) {
                switch (handlerCode) {
                    case 2: {
                        Intent notificationIntent = new Intent(ctx, MainActivity.class);
                        notificationIntent.setAction("com.galreno.smart.sumahodeusen.action.restrictscommand_act");
                        // Android 12 and later require an explicit mutability flag;
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                        // PendingIntent.
                        PendingIntent notifyIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationBuilder notification;
                        // From Android O a notification channel id is required, while older
                        // versions get none; the two branches set the same fields otherwise.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notification = new NotificationBuilder(ctx, "com.galreno.smart.sumahodeusen.notification.channel");
                            notification.contentText = NotificationBuilder.limitLength(message);
                            notification.contentTitle = NotificationBuilder.limitLength(ctx.getString(R.string.app_name));
                            notification.setTicker(message);
                            notification.contentIntent = notifyIntent;
                            long currentTimeMillis = System.currentTimeMillis();
                            Notification notice = notification.notification;
                            notice.when = currentTimeMillis;
                            notice.icon = R.mipmap.ic_stat_notify;
                            notification.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
                            notification.addFlag(Notification.FLAG_AUTO_CANCEL);
                        } else {
                            notification = new NotificationBuilder(ctx, null);
                            notification.contentText = NotificationBuilder.limitLength(message);
                            notification.contentTitle = NotificationBuilder.limitLength(ctx.getString(R.string.app_name));
                            notification.setTicker(message);
                            notification.contentIntent = notifyIntent;
                            long currentTimeMillis = System.currentTimeMillis();
                            Notification notice = notification.notification;
                            notice.when = currentTimeMillis;
                            notice.icon = R.mipmap.ic_stat_notify;
                            notification.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
                            notification.addFlag(Notification.FLAG_AUTO_CANCEL);
                        }
                        // The notice id is handlerCode, so a later notice with the same code
                        // replaces the earlier one.
                        notificationManager.notify(handlerCode, notification.build());
                        return;
                    }
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        break;
                    case 5: {
                        // Tapping opens the update page through ACTION_VIEW.
                        Uri updateUri = Uri.parse("http://www.musicapp.example/app_update/android/");
                        PendingIntent updateIntent = PendingIntent.getActivity(ctx, 0,
                                new Intent("android.intent.action.VIEW", updateUri), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationBuilder notification;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notification = new NotificationBuilder(ctx, "com.galreno.smart.sumahodeusen.notification.channel");
                            notification.contentText = NotificationBuilder.limitLength(message);
                            notification.contentTitle = NotificationBuilder.limitLength(ctx.getString(R.string.app_name));
                            notification.setTicker(message);
                            notification.contentIntent = updateIntent;
                            long currentTimeMillis = System.currentTimeMillis();
                            Notification notice = notification.notification;
                            notice.when = currentTimeMillis;
                            notice.icon = R.mipmap.ic_stat_notify;
                            notification.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
                            notification.addFlag(Notification.FLAG_AUTO_CANCEL);
                        } else {
                            notification = new NotificationBuilder(ctx, null);
                            notification.contentText = NotificationBuilder.limitLength(message);
                            notification.contentTitle = NotificationBuilder.limitLength(ctx.getString(R.string.app_name));
                            notification.setTicker(message);
                            notification.contentIntent = updateIntent;
                            long currentTimeMillis = System.currentTimeMillis();
                            Notification notice = notification.notification;
                            notice.when = currentTimeMillis;
                            notice.icon = R.mipmap.ic_stat_notify;
                            notification.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
                            notification.addFlag(Notification.FLAG_AUTO_CANCEL);
                        }
                        notificationManager.notify(handlerCode, notification.build());
                        return;
                    }
                    default:
                        return;
                }
            }
            Intent activityIntent = new Intent(ctx, MainActivity.class);
            // The action string is the handler code, e.g. "12", so MainActivity can tell which
            // notice was tapped, and PendingIntents for different codes do not match one another.
            activityIntent.setAction(Integer.toString(handlerCode));
            PendingIntent notifyIntent2 = PendingIntent.getActivity(ctx, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationBuilder notification2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification2 = new NotificationBuilder(ctx, "com.galreno.smart.sumahodeusen.notification.channel");
                notification2.contentText = NotificationBuilder.limitLength(message);
                notification2.contentTitle = NotificationBuilder.limitLength(ctx.getString(R.string.app_name));
                notification2.setTicker(message);
                notification2.contentIntent = notifyIntent2;
                long currentTimeMillis = System.currentTimeMillis();
                Notification notice = notification2.notification;
                notice.when = currentTimeMillis;
                notice.icon = R.mipmap.ic_stat_notify;
                notification2.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
                notification2.addFlag(Notification.FLAG_AUTO_CANCEL);
            } else {
                notification2 = new NotificationBuilder(ctx, null);
                notification2.contentText = NotificationBuilder.limitLength(message);
                notification2.contentTitle = NotificationBuilder.limitLength(ctx.getString(R.string.app_name));
                notification2.setTicker(message);
                notification2.contentIntent = notifyIntent2;
                long currentTimeMillis = System.currentTimeMillis();
                Notification notice = notification2.notification;
                notice.when = currentTimeMillis;
                notice.icon = R.mipmap.ic_stat_notify;
                notification2.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
                notification2.addFlag(Notification.FLAG_AUTO_CANCEL);
            }
            notificationManager.notify(handlerCode, notification2.build());
        }
    }

    /**
     * Posts DelayedAction 5 to the handler; the auth handler calls it after stopping the player so
     * the UI redraws.
     */
    public final void notifyUiRefresh() {
        this.handler.post(new DelayedAction(this, 5));
    }

    /**
     * Resets the shared ChannelState to the given scene with count 0, total 25 and version 4 and
     * marks it active; the reset happens before the present-time command is sent to the player
     * service.
     */
    public final void requestPresentTime(String scene) {
        ChannelState timeState = (ChannelState) this.settingsState.second;
        timeState.name = scene;
        timeState.count = 0;
        timeState.total = 25;
        timeState.version = 4;
        timeState.active = true;
        Intent timeIntent = new Intent(this.playerApp, UsenMusicPlayerService.class);
        timeIntent.setAction("com.galreno.smart.sumahodeusen.action.player.command");
        timeIntent.putExtra("playercommand", "get_presenttime");
        this.playerApp.startService(timeIntent);
    }

    /**
     * Runs the same visibility and refresh pass as syncFavorites over the saved history, but the
     * list object itself is stored in playlistState.channelList and returned, so a caller's
     * changes show in the stored list.
     */
    public final ArrayList loadHistoryList() {
        ArrayList historyList = new ArrayList();
        try {
            historyList = this.localStorage.getHistoryList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator it = historyList.iterator();
        while (it.hasNext()) {
            Channel ch = (Channel) it.next();
            ch.visible = this.playlistState.containsGroup(ch.code);
            if (ch.visible) {
                Channel resolved = findChannelOrDefault(ch.code);
                if (resolved != null) {
                    ch.title = resolved.title;
                    ch.iconPath = resolved.iconPath;
                    ch.code = resolved.code;
                    ch.count = resolved.count;
                    ch.index = resolved.index;
                } else {
                    ch.visible = false;
                }
            }
        }
        this.playlistState.channelList = historyList;
        return historyList;
    }

    /**
     * Reads ranking rows ordered by sort_id, then by channel code, and keeps only those whose code
     * resolves to a visible loaded group with the same code; kept entries are marked hidden and
     * unchecked and refreshed from that group.
     */
    public final ArrayList loadRankingList() {
        new ArrayList<>(this.appContext.getResources().getInteger(R.integer.maxrecentcount));
        ChannelManager database = (ChannelManager) this.localStorage.owner;
        ArrayList rankingList = new ArrayList<>();
        Cursor cursor = ((SQLiteDatabase) database.first)
                .rawQuery("select * from m_ranking order by m_ranking.sort_id asc, ch_cd asc", null);
        try {
            while (cursor.moveToNext()) {
                Channel ranked = new Channel();
                ranked.code = cursor.getString(0);
                ranked.title = cursor.getString(1);
                ranked.iconPath = cursor.getString(2);
                rankingList.add(ranked);
            }
        } finally {
            cursor.close();
        }
        Iterator it = rankingList.iterator();
        while (it.hasNext()) {
            Channel ch = (Channel) it.next();
            Channel resolved = findChannelOrDefault(ch.code);
            // An unknown code resolves to the default channel, which has a different code, so the
            // comparison drops it; e.g. a ranking code missing from the groups yields the
            // default's code and the row is removed.
            if (resolved != null && ch.code.equals(resolved.code) && resolved.visible) {
                ch.hidden = true;
                ch.checked = false;
                ch.iconPath = resolved.iconPath;
                ch.title = resolved.title;
                ch.count = resolved.count;
            } else {
                it.remove();
            }
        }
        return rankingList;
    }

    /**
     * Always asks for 5 rows. "s" is sent only when sourceName is non-null.
     */
    public final void loadRecommend(String sourceName) {
        // An empty stored session id is still sent as sess_id.
        String sessionId = this.localStorage.getSessionId();
        FavoriteChannelApi api = this.networkLoader;
        int rowCount = 5;
        ChannelLoadTask recommendRequest = new ChannelLoadTask();
        recommendRequest.holder = new ChannelManager();
        ((ChannelManager) recommendRequest.holder).second = "api.musicapp.example/app/api/getRecommend.php?";
        // The source name is also kept on the task as url, null included.
        recommendRequest.url = sourceName;
        recommendRequest.view = api;
        if (sourceName != null) {
            ((ChannelManager) recommendRequest.holder).putParam("s", sourceName);
        }
        ((ChannelManager) recommendRequest.holder).putParam("n", Integer.toString(rowCount));
        ((ChannelManager) recommendRequest.holder).putParam("sess_id", sessionId);
        recommendRequest.execute(new Integer[0]);
    }

    /**
     * Searches a copy of the channel list for channelCode; a null or empty list gives false, and a
     * null channelCode never equals any stored code.
     */
    public final boolean containsChannel(String channelCode) {
        ArrayList cachedList = this.playlistState.copyChannels();
        boolean found = false;
        if (cachedList != null) {
            if (cachedList.size() == 0) {
                return found;
            }
            Iterator it = cachedList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (((Channel) it.next()).code.equals(channelCode)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * A stored empty string means no session.
     */
    public final boolean hasSessionId() {
        return !"".equals(this.localStorage.getSessionId());
    }

    /**
     * Handles the receipt-login reply. Codes 0 and 2 save the returned account and remember the
     * login id as account id only for a non-draft account (flag parsed as 0) with a non-empty
     * login id. Results go to the listener as type 1, with showDialog passed as the flag.
     */
    public final void handleReceiptResponse(int responseCode, ChannelRequest request, String responseData, boolean showDialog) {
        ChannelRepository channels = this.localStorage;
        int actionCode;
        switch (responseCode) {
            case 0: {
                AuthInfo info = request.source;
                AccountInfo account2 = request.account;
                applyAuthInfo(info, account2);
                channels.saveLoginId(account2.loginId);
                channels.saveHashPassword(account2.hashPassword);
                channels.saveDraftAccountFlag(account2.draftAccountFlag);
                channels.saveCourseId(account2.courseId);
                channels.saveStorePaymentDisp(account2.storePaymentDisp);
                // A non-numeric draft flag makes parseInt throw NumberFormatException; an empty
                // flag skips the check and saves no account id.
                if (!TextUtils.isEmpty(account2.draftAccountFlag) && Integer.parseInt(account2.draftAccountFlag) == 0 && !TextUtils.isEmpty(account2.loginId)) {
                    channels.saveAccountId(account2.loginId);
                }
                actionCode = 12;
                break;
            }
            case 1:
                actionCode = 8;
                break;
            case 2: {
                AuthInfo info2 = request.source;
                AccountInfo account3 = request.account;
                applyAuthInfo(info2, account3);
                channels.saveLoginId(account3.loginId);
                channels.saveHashPassword(account3.hashPassword);
                channels.saveDraftAccountFlag(account3.draftAccountFlag);
                channels.saveCourseId(account3.courseId);
                channels.saveStorePaymentDisp(account3.storePaymentDisp);
                if (!TextUtils.isEmpty(account3.draftAccountFlag) && Integer.parseInt(account3.draftAccountFlag) == 0 && !TextUtils.isEmpty(account3.loginId)) {
                    channels.saveAccountId(account3.loginId);
                }
                if (request.repeat) {
                    notifyMessage(responseData, request.repeat);
                    return;
                }
                actionCode = 7;
                break;
            }
            case 4:
                actionCode = 6;
                break;
            default:
                actionCode = -1;
                break;
        }
        if (responseCode != 4) {
            channels.deleteLoggedRange();
        }
        dispatchResult(1, responseCode, actionCode, responseData, showDialog);
    }

    /**
     * Releases the playback controller first, then asks the player service to finish.
     */
    public final void sendFinishCommand() {
        this.playerControl.release();
        Intent finishIntent = new Intent(this.playerApp, UsenMusicPlayerService.class);
        finishIntent.setAction("com.galreno.smart.sumahodeusen.action.player.command");
        finishIntent.putExtra("playercommand", "finish");
        this.playerApp.startService(finishIntent);
    }

}
