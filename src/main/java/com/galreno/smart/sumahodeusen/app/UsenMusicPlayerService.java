/*
 * Runs background playback as a started Android service, driven by intents whose "playercommand"
 * extra or action selects play, stop, finish, toggle, a now-playing lookup, restriction-timer
 * handling or periodic auth. Playback state lives in the shared PlaybackManager at
 * UsenApplication.core. Its online and busy flags decide whether startPlayback runs and whether
 * stopPlayback may unregister the receivers that a start registers. startPlayback sends a play
 * request with an incremented sequence number and puts the service in the foreground with a
 * notification. stopPlayback resets that state, removes the notification, cancels the restriction
 * alarms and stops the player, and onDestroy removes every listener still registered.
 */
package com.galreno.smart.sumahodeusen.app;

import app.usen.compat.ReceiverCompat;

import app.channel.AccountInfo;
import app.channel.Channel;
import app.channel.LabelValue;
import app.channel.MenuStore;
import app.channel.ChannelState;

import app.core.AppContext;

import app.network.ApiRequest;
import app.network.FavoriteChannelApi;
import app.network.NowPlayingTask;

import app.bluetooth.ChannelManager;
import app.bluetooth.ChannelRepository;

import app.receivers.PhoneListener;
import app.player.RestrictCommandReceiver;

import androidx.core.content.ContextCompat;

import app.ui.CallbackTask;
import app.ui.CallStateListener;
import app.ui.DelayedAction;
import app.ui.PlaybackManager;
import app.ui.PlaybackResultHandler;
import app.ui.ReceiverRegistrar;
import app.ui.ServiceCommandReceiver;
import app.ui.StatusReportTask;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;

import com.galreno.smart.sumahodeusen.R;

import crash.report.MediaPlaybackController;

/**
 * バックグランド再生サービス
 */
public class UsenMusicPlayerService extends Service {
    /**
     * Owns the player: onCreate gives it playerListener, and the service asks it for the present
     * time, to stop, and to apply periodic auth codes.
     */
    public final MusicReceiver musicReceiver = new MusicReceiver();
    /**
     * One receiver class fills three roles. Mode 0 is registered for the player command and toggle
     * actions, mode 1 for audio becoming noisy, and mode 2 for the auth code actions.
     */
    public final ServiceCommandReceiver commandReceiver = new ServiceCommandReceiver(this, 0);
    public final ServiceCommandReceiver audioNoisyReceiver = new ServiceCommandReceiver(this, 1);
    public final PlaybackResultHandler playerListener = new PlaybackResultHandler(this);
    /**
     * Created and registered on the first start. stopPlayback removes it only when the manager is
     * not busy, and onDestroy removes what is left. Null means it is not registered.
     */
    public ServiceCommandReceiver authReceiver;
    /**
     * Registered and removed under the same rules as authReceiver. Null means it is not
     * registered.
     */
    public RestrictCommandReceiver restrictReceiver;
    public static final int initialFlags = 0;
    public TelephonyManager telephonyManager;
    public PhoneListener phoneStateListener;
    public CallStateListener telephonyCallback;
    public Timer statusTimer;
    /**
     * Holds the latest start id from onStartCommand, or -1 before the first one. onUnbind passes
     * it to stopSelf(int), which stops the service only if no newer start has arrived.
     */
    public int startId = -1;
    /**
     * When this is null, cancelRestrictAlarm returns without cancelling anything.
     */
    public AlarmManager alarmManager;
    public StatusReportTask statusReporter;
    public Handler handler;
    /**
     * True once startForegroundService has been requested. finish and onUnbind reset it, but
     * stopPlayback does not.
     */
    public Boolean foregroundStarted = false;

    /**
     * Does nothing while the manager is online or already busy, so a repeated play or toggle
     * during startup is dropped.
     */
    public final void startPlayback(String module, String mode) {
        PlaybackManager mgr = UsenApplication.core;
        if (!mgr.online && !mgr.busy) {
            mgr.handler.post(new DelayedAction(mgr, 4));
            // busy is set before any request goes out. While it stays set, further starts return
            // at once and stopPlayback leaves the receivers registered.
            mgr.busy = true;
            // The receivers are registered before the play request is sent. A receiver left over
            // from a stop that happened while busy is reused rather than registered twice.
            if (authReceiver == null) {
                authReceiver = new ServiceCommandReceiver(this, 2);
                IntentFilter authFilter = new IntentFilter();
                authFilter.addAction("com.galreno.smart.sumahodeusen.action.authcode.regist");
                authFilter.addAction("com.galreno.smart.sumahodeusen.action.authcode.play");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ReceiverCompat.registerServiceReceiver(this, authReceiver, authFilter);
                } else {
                    registerReceiver(authReceiver, authFilter);
                }
            }
            // A stop while busy keeps the restrict receiver registered, so it is reused.
            if (restrictReceiver == null) {
                IntentFilter restrictFilter = new IntentFilter();
                restrictFilter.addAction("com.galreno.smart.sumahodeusen.action.restrictscommand");
                restrictReceiver = new RestrictCommandReceiver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ReceiverRegistrar.registerPlayerReceiver(this, restrictReceiver, restrictFilter);
                } else {
                    registerReceiver(restrictReceiver, restrictFilter);
                }
            }
            ChannelRepository repo = mgr.localStorage;
            String log = repo.buildPlayLogJson();
            AccountInfo account = (AccountInfo) mgr.authState.first;
            String accountId = account != null ? account.accountId : null;
            // The sequence rises by one per start, and stopPlayback resets it to 0. The first
            // start after a stop sends 1, and a second start with no stop in between sends 2.
            mgr.requestSeq = mgr.requestSeq + 1;
            String sessionId = repo.getSessionId();
            String dbVersion = repo.getChannelDbVersion();
            FavoriteChannelApi loader = mgr.networkLoader;
            String appVersion = loader.getAppVersion();
            MenuStore playlist = mgr.playlistState;
            String code = playlist.currentGroup.code;
            int seq = mgr.requestSeq;
            // The request carries the session, the account (null when authState holds no
            // AccountInfo), the channel DB version, the app version, the current group code, the
            // play log, the sequence, the device API level, and the caller's module and mode,
            // which are null for a toggle.
            ApiRequest req = new ApiRequest(sessionId, accountId, dbVersion, appVersion, code, log, seq, Build.VERSION.SDK_INT, module, mode);
            loader.sendRequest(req, 2);
            // Favourites are synced only while the playlist is refreshing. A JSONException while
            // reading them is printed, and the start continues.
            if (playlist.refreshing) {
                try {
                    ArrayList<Channel> favoriteList = repo.getFavoriteList();
                    loader.syncFavoriteChannels(1, repo.getSessionId(), favoriteList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            var core = UsenApplication.core;
            // The notification shows the current group's title, with the app name as the subtitle.
            String subtitle = getString(R.string.app_name);
            String title = core.playlistState.currentGroup.title;
            Notification notification = core.playerControl.buildNotification(title, "", subtitle, null);
            // The service promotes itself once. startForeground still runs on every start so the
            // notification with id NOTIFICATION_ID is posted again.
            if (foregroundStarted == false) {
                ContextCompat.startForegroundService(this, new Intent(this, UsenMusicPlayerService.class));
                foregroundStarted = true;
            }
            startForeground(MediaPlaybackController.NOTIFICATION_ID, notification);
        }
    }

    /**
     * Runs even while busy. It clears the setting selection, the request sequence and the retry
     * count, removes the notification, cancels both alarms and stops the player. Only receiver
     * removal waits until the manager is not busy.
     */
    public final void stopPlayback() {
        var mgr = UsenApplication.core;
        mgr.settingsState.first = null;
        mgr.settingsState.number = -1;
        if (!mgr.busy) {
            if (authReceiver != null) {
                unregisterReceiver(authReceiver);
                authReceiver = null;
            }
            if (restrictReceiver != null) {
                unregisterReceiver(restrictReceiver);
                restrictReceiver = null;
            }
        }
        mgr.requestSeq = 0;
        mgr.retryCount = 0;
        // Passing true also removes the foreground notification. Because foregroundStarted stays
        // true, the next start only calls startForeground again.
        stopForeground(true);

        final Timer timer = statusTimer;
        if (timer != null) {
            timer.cancel();
        }
        Context context = getApplicationContext();
        // Both restriction alarms, with request codes 100 and 101, are cancelled on every stop.
        cancelRestrictAlarm(context, 100);
        cancelRestrictAlarm(context, 101);

        try {
            // stopPlayer does not declare RemoteException; this keeps the handler below valid
            if (false) {
                throw (RemoteException) null;
            }
            musicReceiver.stopPlayer();
            mgr.playerControl.stop(1);
        } catch (RemoteException e) {
            // A RemoteException while stopping does not propagate. Instead, a callback task
            // carrying AE0006 is posted to the manager's handler.
            mgr.handler.post(new CallbackTask(mgr, 6, "AE0006", 3));
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the PendingIntent for the given request code with the restriction action and
     * cancels any alarm set with it. AlarmManager matches on the intent's action and the request
     * code, not on extras. Types other than 100 and 101 do nothing.
     */
    public final void cancelRestrictAlarm(Context context, int type) {
        PendingIntent pendingIntent;
        if (this.alarmManager == null) {
            return;
        }
        if (type == 100) {
            Intent intent = new Intent("com.galreno.smart.sumahodeusen.action.restrictscommand");
            intent.putExtra("restrictcommand", "show_restrict_dialog");
            pendingIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            this.alarmManager.cancel(pendingIntent);
        } else if (type == 101) {
            Intent intent = new Intent("com.galreno.smart.sumahodeusen.action.restrictscommand");
            intent.setAction("com.galreno.smart.sumahodeusen.action.restrictscommand");
            intent.putExtra("restrictcommand", "stop");
            pendingIntent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            this.alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * A null binder means clients cannot bind, so all control arrives through start intents and
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        musicReceiver.setListener(playerListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galreno.smart.sumahodeusen.action.player.command");
        filter.addAction("com.galreno.smart.sumahodeusen.action.toggle");
        // ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to move to the speaker,
        // for example when headphones are unplugged.
        IntentFilter noisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        final ServiceCommandReceiver noisyReceiver = this.audioNoisyReceiver;
        final ServiceCommandReceiver commandReceiver = this.commandReceiver;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistrar.registerCommandReceiver(this, commandReceiver, filter);
            ReceiverRegistrar.registerServiceCommandReceiver(this, noisyReceiver, noisy);
        } else {
            registerReceiver(commandReceiver, filter);
            registerReceiver(noisyReceiver, noisy);
        }

        // 電話着信を検出リスナの登録
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From API 31 (S), call state needs a TelephonyCallback, which is registered only if
        // READ_PHONE_STATE is granted; without it, no call listener exists. Older levels use
        // PhoneStateListener with no permission check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephonyCallback = new CallStateListener();
                telephonyCallback.pausedByCall = false;
                telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
            }
        } else {
            phoneStateListener = new PhoneListener();
            phoneStateListener.pausedByCall = false;
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Created on the thread running onCreate, which is the main thread, so posted work runs on
        // the main looper.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both receivers are registered unconditionally in onCreate, so they are removed
        // unconditionally here.
        unregisterReceiver(commandReceiver);
        unregisterReceiver(audioNoisyReceiver);
        // A start never stopped, or stopped while busy, leaves these registered.
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
            authReceiver = null;
        }
        if (restrictReceiver != null) {
            unregisterReceiver(restrictReceiver);
            restrictReceiver = null;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The callback exists only if the permission was granted when the service was created.
            if (telephonyCallback != null && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                telephonyCallback = null;
            }
        }
        else {
            if (phoneStateListener != null && telephonyManager != null) {
                // LISTEN_NONE stops all events for this listener.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
        }
    }

    /**
     * Every path returns START_STICKY_COMPATIBILITY. A null intent is ignored. Commands are also ignored until the manager
     * is ready, and "finish" clears ready.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String cref;
        // Saved before any check, so even a null or ignored intent updates the id that onUnbind
        // later stops with.
        this.startId = startId;
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }
        String action = intent.getAction();
        String playercommand = intent.getStringExtra("playercommand");
        String restrictCommand = intent.getStringExtra("restrictcommand");
        PlaybackManager mgr = UsenApplication.core;
        if (!mgr.isReady()) {
            return START_STICKY_COMPATIBILITY;
        }
        // play passes the intent's calledmodule extra as the module and its cref extra as the
        // mode.
        if ("play".equals(playercommand)) {
            cref = intent.getStringExtra("cref");
            String module = intent.getStringExtra("calledmodule");
            startPlayback(module, cref);
        } else if ("stop".equals(playercommand)) {
            stopPlayback();
        } else if ("finish".equals(playercommand)) {
            stopPlayback();
            stopSelf();
            foregroundStarted = false;
            mgr.ready = false;
        } else if ("toggle".equals(playercommand) || "com.galreno.smart.sumahodeusen.action.toggle".equals(action)) {
            // Toggle decides by online: while playing it stops, otherwise it starts with a null
            // module and mode, which startPlayback still skips while busy.
            if (mgr.online) {
                stopPlayback();
            } else {
                startPlayback(null, null);
            }
        } else if ("get_presenttime".equals(playercommand)) {
            String presentTime = musicReceiver.getPresentTime();
            ChannelState state = (ChannelState) mgr.settingsState.second;
            cref = state.name;
            Channel channel = mgr.findChannelOrDefault(cref);
            int type = state.count;
            int total = state.total;
            int version = state.version;
            boolean reload = state.active;
            FavoriteChannelApi loader = mgr.networkLoader;
            if (channel == null) {
                return START_STICKY_COMPATIBILITY;
            }
            String channelCode = channel.code;
            NowPlayingTask task = new NowPlayingTask();
            var webclient = new ChannelManager();
            task.client = webclient;
            task.owner = loader;
            task.stationId = channelCode;
            task.index = type;
            task.reload = reload;
            webclient.second = "api.streaming.example/radio/api/getNowplaying.php?";
            // Optional parameters are added as follows: type only for 0, 1 or 2; time when known;
            // cnt and prev only when non-negative. For example, type 3, total -1 and version 5
            // give ch, time if present, and prev=5.
            if (type == 0 || type == 1 || type == 2) {
                webclient.putParam("type", Integer.toString(type));
            }
            webclient.putParam("ch", channelCode);
            if (presentTime != null) {
                webclient.putParam("time", presentTime);
            }
            if (total >= 0) {
                webclient.putParam("cnt", Integer.toString(total));
            }
            if (version >= 0) {
                webclient.putParam("prev", Integer.toString(version));
            }
            task.execute(channel);
        } else if ("com.galreno.smart.sumahodeusen.action.restrictscommand".equals(action)) {
            if ("show_notification".equals(restrictCommand)) {
                // 10800000 ms is three hours, the value the timer is reset to below. A timeout of
                // exactly that shows AE0005, and any other timeout shows AE0008.
                long ms = PlaybackManager.sessionTimeoutMillis;
                String id = ms == 10800000L ? "AE0005" : "AE0008";
                mgr.showNotification(2, id);
            } else {
                // Any other restriction command stops playback. When repeat_timer is off (it
                // defaults to true), the timeout goes back to three hours both in memory and in
                // the off_timer preference.
                stopPlayback();
                var preferences = AppContext.getPreferences();
                boolean repeat = preferences.getBoolean("repeat_timer", true);
                if (!repeat) {
                    PlaybackManager.sessionTimeoutMillis = 10800000L;
                    var prefs = AppContext.getPreferences();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("off_timer", 10800000L);
                    editor.apply();
                }
            }
        } else if ("periodicalauth".equals(playercommand) && mgr.online) {
            LabelValue mask = mgr.playlistState.updateInfo;
            String authCode = intent.getStringExtra("authcode");
            ArrayList<String> keyList = intent.getStringArrayListExtra("keylist");
            musicReceiver.setAuthCode(authCode, mask.label, mask.value, keyList);
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When not playing, unbinding cancels the status timer and stops the service for the
        // latest start id. While playing, the service keeps running.
        boolean playing = UsenApplication.core.online;
        if (!playing) {
            Timer timer = statusTimer;
            if (timer != null) {
                timer.cancel();
            }
            stopSelf(this.startId);
            foregroundStarted = false;
        }
        return super.onUnbind(intent);
    }
}
