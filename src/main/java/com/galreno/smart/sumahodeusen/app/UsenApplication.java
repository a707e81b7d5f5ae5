/*
 * Creates the process-wide PlaybackManager when the app starts and publishes it through the static
 * core field that activities use. Before that, a stored version code and name in the
 * apk_version_info preferences decide whether the channel database and old menu files are deleted.
 * Each part of the core (menus, network loader, local storage and database, media session,
 * notifier, billing) is built and connected here, only if it is still null. core is assigned only
 * after all of these parts are set.
 */
package com.galreno.smart.sumahodeusen.app;

import app.channel.Channel;
import app.channel.AuthState;
import app.channel.FileLogStore;
import app.channel.MenuStore;
import app.channel.PlaylogDatabase;
import app.channel.PlaylogDbHelper;
import app.channel.SceneCategory;
import app.channel.ChannelState;

import app.core.AppContext;

import com.galreno.smart.sumahodeusen.R;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import app.network.FavoriteChannelApi;

import com.galreno.smart.sumahodeusen.MediaButtonIntentReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import app.bluetooth.BluetoothHelper;
import app.bluetooth.ChannelManager;
import app.bluetooth.ChannelRepository;

import session.AudioFocusListener;
import session.SessionCallback;

import crash.report.MediaPlaybackController;

import app.ui.PlaybackManager;

import billing.BillingManager;

public class UsenApplication extends Application {
    public ArrayList activityNames;
    public static Context appContext;
    public static PlaybackManager core;
    public BluetoothHelper bluetoothRemote;

    public final List getActivityNames() {
        // Created lazily, and MainActivity's name is added whenever the list is empty, so callers
        // always get at least that entry.
        if (this.activityNames == null) {
            (this.activityNames = new ArrayList()).add(MainActivity.class.getName());
        }
        else if (this.activityNames.size() == 0) {
            this.activityNames.add(MainActivity.class.getName());
        }
        return this.activityNames;
    }

    public static String getVersionName(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        String packageName = "";
        try {
            packageName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            // A missing package leaves the empty string as the result.
            ex.printStackTrace();
        }
        return packageName;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        (UsenApplication.appContext = this.getApplicationContext()).getSharedPreferences("apk_version_info", Context.MODE_PRIVATE).getInt("version_ode", -1);
        UsenApplication.appContext.getSharedPreferences("apk_version_info", Context.MODE_PRIVATE).getString("version_name", "");
        // On a version change, drop the channel database and, for old versions, the cached menu files
        if (58 > UsenApplication.appContext.getSharedPreferences("apk_version_info", Context.MODE_PRIVATE).getInt("version_ode", -1) || !TextUtils.equals("4.5.0",
                UsenApplication.appContext.getSharedPreferences("apk_version_info", Context.MODE_PRIVATE).getString("version_name", ""))) {
            final File databasePath = this.getDatabasePath(AppContext.getPreferences().getString("database_name", "usen_data.db"));
            if (databasePath.exists()) {
                databasePath.delete();
            }
            final SharedPreferences.Editor editor = AppContext.getPreferences().edit();
            editor.remove("ch_db_version");
            editor.apply();
            // compareTo on strings is lexicographic, character by character; an empty stored name,
            // as on a first install, sorts before "3.1.0", so the menu files are deleted then too.
            if (UsenApplication.appContext.getSharedPreferences("apk_version_info", Context.MODE_PRIVATE).getString("version_name", "").compareTo("3.1.0") < 0) {
                this.deleteFile("menu_a.json");
                this.deleteFile("menu_b.json");
                this.deleteFile("menu_c.json");
                this.deleteFile("menu_d.json");
            }
            // Writing 58 and "4.5.0" last means that if the work above is interrupted, the cleanup
            // runs again on the next start.
            final SharedPreferences.Editor codeEditor = UsenApplication.appContext.getSharedPreferences("apk_version_info", Context.MODE_PRIVATE).edit();
            codeEditor.putInt("version_ode", 58);
            codeEditor.apply();
            final SharedPreferences.Editor nameEditor = UsenApplication.appContext.getSharedPreferences("apk_version_info", Context.MODE_PRIVATE).edit();
            nameEditor.putString("version_name", "4.5.0");
            nameEditor.apply();
        }
        final PlaybackManager core = new PlaybackManager();
        core.handler = new Handler();
        core.authState = new AuthState(0);
        final FileLogStore settingsState = new FileLogStore();
        settingsState.second = new ChannelState();
        core.settingsState = settingsState;
        core.purchaseReceipt = null;
        core.requestSeq = 0;
        core.retryCount = 0;
        core.dbSize = 0L;
        core.playerApp = this;
        // playerApp and appContext both point at this application, which the later blocks read as
        // their context.
        core.appContext = this;
        if (core.playlistState == null) {
            final MenuStore playlistState = new MenuStore();
            playlistState.groups = new ArrayList();
            playlistState.subGroups = new ArrayList();
            playlistState.channels = new ArrayList();
            new ArrayList();
            playlistState.placeItems = new ArrayList();
            playlistState.moodItems = new ArrayList();
            playlistState.purposeItems = new ArrayList();
            playlistState.loaded = false;
            new ArrayList();
            playlistState.context = this;
            final Resources resources = this.getResources();
            if (MenuStore.placeholderIcon == null) {
                MenuStore.placeholderIcon = BitmapFactory.decodeResource(resources, R.drawable.channel_placeholder);
            }
            // The default current and selected channels are created once and shared statically,
            // each with an empty title and no icon.
            if (MenuStore.currentChannel == null) {
                final Channel currentChannel = new Channel();
                MenuStore.currentChannel = currentChannel;
                currentChannel.code = "00002";
                currentChannel.title = "";
                currentChannel.iconPath = null;
            }
            if (MenuStore.selectedChannel == null) {
                final Channel selectedChannel = new Channel();
                MenuStore.selectedChannel = selectedChannel;
                selectedChannel.code = "00378";
                selectedChannel.title = "";
                selectedChannel.iconPath = null;
            }
            // With no saved group, the default current channel becomes the current group, which
            // PlayerActivity uses when its intent has no channel.
            if (playlistState.currentGroup == null) {
                playlistState.currentGroup = MenuStore.currentChannel;
            }
            MenuStore.favoriteItems = playlistState.loadMenuFile(R.raw.menu_a, "A");
            MenuStore.recentItems = playlistState.loadMenuFile(R.raw.menu_b, "B");
            MenuStore.pinnedItems = playlistState.loadMenuFile(R.raw.menu_c, "C");
            MenuStore.historyItems = playlistState.loadMenuFile(R.raw.menu_d, "D");
            playlistState.allItems = playlistState.parseCodeNames(R.raw.genre_names);
            playlistState.sceneItems = playlistState.parseCodeNames(R.raw.category_names);
            final String rawResource = playlistState.readRawResource(R.raw.search_items);
            List searchItems = null;
            try {
                searchItems = playlistState.parseSearchItems(rawResource);
            }
            catch (JSONException ex) {}
            // The nth parsed search item gets iconResIds[n], so the array must hold at least as
            // many entries as there are items.
            final Iterator iterator = searchItems.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                ((SceneCategory)iterator.next()).iconResId = MenuStore.iconResIds[index];
                ++index;
            }
            core.playlistState = playlistState;
        }
        if (core.networkLoader == null) {
            final UsenApplication application = core.appContext;
            final FavoriteChannelApi networkLoader = new FavoriteChannelApi();
            networkLoader.iconDownloadCount = 0;
            networkLoader.coverLoadCount = 0;
            networkLoader.handler = new Handler();
            networkLoader.context = application;
            networkLoader.playbackManager = core;
            core.networkLoader = networkLoader;
        }
        if (core.localStorage == null) {
            final Context context = core.appContext;
            final ChannelRepository localStorage = new ChannelRepository();
            localStorage.extra = context;
            // The manager and repository hold references to each other, and SplashActivity reaches
            // the manager through localStorage.owner.
            final ChannelManager manager = new ChannelManager(0);
            manager.second = context;
            manager.fourth = localStorage;
            localStorage.owner = manager;
            final AuthState accountHolder = new AuthState(1);
            accountHolder.value = "sample";
            accountHolder.first = context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
            accountHolder.second = context.getSharedPreferences("account_info_sub", Context.MODE_PRIVATE);
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Account key: prefix followed by the first 12 characters of the Android ID
            for (int i = 0; i < 12; ++i) {
                // charAt needs the Android ID to have at least 12 characters.
                accountHolder.value = (String)accountHolder.value + androidId.charAt(i);
            }
            localStorage.settings = accountHolder;
            final PlaylogDatabase database = new PlaylogDatabase();
            if (database.purchase == null) {
                database.purchase = new PlaylogDbHelper(database, context);
            }
            final SQLiteDatabase openDatabase = (SQLiteDatabase)database.database;
            // The database is opened for writing only when none is open yet.
            if (openDatabase == null || !openDatabase.isOpen()) {
                database.database = ((PlaylogDbHelper)database.purchase).getWritableDatabase();
            }
            localStorage.data = database;
            core.localStorage = localStorage;
        }
        if (core.playerControl == null) {
            final UsenApplication application = core.appContext;
            final MediaPlaybackController playerControl = new MediaPlaybackController();
            playerControl.state = null;
            playerControl.focusListener = new AudioFocusListener(playerControl);
            playerControl.context = application;
            // Media button broadcasts are routed to MediaButtonIntentReceiver through the
            // session's pending intent.
            final ComponentName receiver = new ComponentName(application, MediaButtonIntentReceiver.class.getName());
            final Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(receiver);
            // Android 12 and later require PendingIntent.FLAG_IMMUTABLE for new pending intents.
            final MediaSessionCompat mediaSession = new MediaSessionCompat(application, application.getPackageName(), receiver, PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            playerControl.mediaSession = mediaSession;
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            // The session starts as STATE_STOPPED at an unknown position, with only ACTION_STOP
            // offered.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0.0F, elapsedRealtime).setActions(PlaybackStateCompat.ACTION_STOP).build());
            playerControl.mediaSession.setFlags(3);
            final SessionCallback callback = new SessionCallback(playerControl);
            // SessionCallback receives the session's callbacks on behalf of playerControl.
            playerControl.mediaSession.setCallback(callback);
            core.playerControl = playerControl;
        }
        if (core.notifier == null) {
            final Context context = core.appContext;
            final BluetoothHelper notifier = new BluetoothHelper();
            // The notifier keeps the system notification service and the context that supplied it.
            notifier.second = context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifier.first = context;
            core.notifier = notifier;
        }
        if (core.sessionHolder == null) {
            final UsenApplication application = core.appContext;
            core.sessionHolder = new BillingManager(core, application);
        }
        // Published only after every part above is in place.
        UsenApplication.core = core;
        this.bluetoothRemote = new BluetoothHelper(4);
    }
}
