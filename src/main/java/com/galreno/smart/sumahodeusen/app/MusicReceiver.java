/*
 * Wraps the native aacplayer library. Start and stop are native calls whose return values become
 * result codes for the listener; every use casts that listener to PlaybackResultHandler, so
 * setListener must run first. setAuthCode forwards a code and its keys only when the code has
 * changed. The event methods update the playback manager, the remote or the player service, and
 * onSavePlaylog stores one play record in the playlog table.
 */
package com.galreno.smart.sumahodeusen.app;

import app.channel.AccountInfo;
import app.channel.AuthInfo;
import app.channel.AuthState;
import app.channel.PlaylogDatabase;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.RemoteException;

import java.util.List;

import app.player.AuthResultListener;

import app.ui.DelayedAction;
import app.ui.PlaybackManager;
import app.ui.PlaybackResultHandler;

public class MusicReceiver {
    static {
        // Loaded when the class is initialised; the native methods below cannot run without it.
        System.loadLibrary("aacplayer");
    }

    public AuthResultListener listener;
    /**
     * The last code passed to nativeSetAuthCode; it is null at first and again after stopPlayer.
     */
    public String lastAuthCode;

    public native String nativeGetPresentTime();

    public native int nativeSetAuthCode(String authCode, String maskFrom, String maskTo, String[] keys);

    public native int nativeStart(String address, String port, String channelCode, String osVersion);

    public native int nativeStop();

    public native int nativeGetPacketBufferCount();

    public void setListener(AuthResultListener playerListener) {
        this.listener = playerListener;
    }

    /**
     * A native start result of 0 reports 0 to the listener, and any other result reports 2. The
     * device's OS release string is passed along.
     */
    public void startPlayer(String address, String port, String channelCode) throws RemoteException {
        ((PlaybackResultHandler) this.listener).onAuthResult(nativeStart(address, port, channelCode, Build.VERSION.RELEASE) == 0 ? 0 : 2);
    }

    /**
     * Clearing lastAuthCode lets the next setAuthCode send even the same code again. A native stop
     * result of 0 reports 1, anything else 2.
     */
    public void stopPlayer() {
        this.lastAuthCode = null;
        ((PlaybackResultHandler) this.listener).onAuthResult(nativeStop() == 0 ? 1 : 2);
    }

    /**
     * Sends only when keys is non-null and authCode differs from the last code sent; authCode
     * must be non-null. The list is copied into an array for the native call.
     */
    public void setAuthCode(String authCode, String maskFrom, String maskTo, List<String> keys) {
        if (keys != null && !authCode.equals(this.lastAuthCode)) {
            // Example: a call with code A sends it, a second call with A is skipped, and after
            // stopPlayer another call with A sends it again.
            this.lastAuthCode = authCode;
            String[] keyArray = new String[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                keyArray[i] = keys.get(i);
            }
            nativeSetAuthCode(authCode, maskFrom, maskTo, keyArray);
        }
    }

    /**
     * Requests the present time for the current channel and sends status 0 to the remote. The
     * delayed action is posted only while the manager has a listener.
     */
    public void onChangedMusic() {
        PlaybackResultHandler handler = (PlaybackResultHandler) this.listener;
        PlaybackManager manager = UsenApplication.core;
        manager.requestPresentTime(manager.playlistState.currentGroup.code);
        ((UsenApplication) handler.service.getApplication()).bluetoothRemote.sendStatus(0);
        if (manager.listener != null) {
            manager.handler.post(new DelayedAction(manager, 1));
        }
    }

    public void onReceiveUniqueId(String uniqueId) {
    }

    /**
     * Sends a stop command intent to the player service, then posts a delayed action to the
     * manager's handler.
     */
    public void onReceiveCastClientError() {
        PlaybackResultHandler handler = (PlaybackResultHandler) this.listener;
        UsenMusicPlayerService service = handler.service;
        Intent intent = new Intent(service, UsenMusicPlayerService.class);
        intent.setAction("com.galreno.smart.sumahodeusen.action.player.command");
        intent.putExtra("playercommand", "stop");
        service.startService(intent);
        PlaybackManager manager = UsenApplication.core;
        manager.handler.post(new DelayedAction(manager, 2));
    }

    public String getPresentTime() {
        return nativeGetPresentTime();
    }

    /**
     * One row combines the arguments with the account and login time from authState, so both must
     * be set before this runs.
     */
    public void onSavePlaylog(String contentId, String uniqueId, String startTime, String sessionId, String channelCd, int duration) {
        PlaybackManager manager = UsenApplication.core;
        AuthState authState = manager.authState;
        AccountInfo account = (AccountInfo) authState.first;
        String accountId = account.accountId;
        String loginTime = ((AuthInfo) authState.second).loginTime;
        String osAppVersion = "Android OS " + Build.VERSION.RELEASE;
        int accountDiv = ((AccountInfo) authState.first).accountDiv;
        PlaylogDatabase playlogDatabase = (PlaylogDatabase) manager.localStorage.data;
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("unique_id", uniqueId);
        values.put("start_time", startTime);
        values.put("duration", Integer.valueOf(duration));
        values.put("pl_start_time", uniqueId);
        values.put("account_id", accountId);
        values.put("session_id", sessionId);
        values.put("account_div", Integer.valueOf(accountDiv));
        values.put("channel_cd", channelCd);
        values.put("contruct_cd", account.courseId);
        values.put("login_time", loginTime);
        values.put("os_app_version", osAppVersion);
        values.put("update_date", Long.valueOf(System.currentTimeMillis()));
        ((SQLiteDatabase) playlogDatabase.database).insert("playlog", "", values);
    }
}
