/*
 * Static helpers that register receivers with an explicit export flag. The two methods taking a
 * RemoteStateReceiver register it exported on the given context, and the three for the service's
 * own receivers register them not exported.
 */
package app.ui;

import android.content.Context;
import android.content.IntentFilter;

import app.player.RestrictCommandReceiver;
import app.bluetooth.RemoteStateReceiver;
import com.galreno.smart.sumahodeusen.app.UsenMusicPlayerService;

/**
 * BroadcastReceiver を登録する。GCM 用はフラグ 2 (RECEIVER_EXPORTED)、
 * アプリ内のコマンド用はフラグ 4 (RECEIVER_NOT_EXPORTED) を指定する。
 */
public abstract class ReceiverRegistrar
{
	public static void registerGcmContextReceiver(Context context, RemoteStateReceiver receiver, IntentFilter filter) {
		// Exported, so broadcasts from outside this app reach the receiver.
		context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
	}

	public static void registerPlayerReceiver(UsenMusicPlayerService service, RestrictCommandReceiver receiver, IntentFilter filter) {
		// Not exported, so only broadcasts from within this app are delivered.
		service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	public static void registerCommandReceiver(UsenMusicPlayerService service, ServiceCommandReceiver receiver, IntentFilter filter) {
		service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	public static void registerGcmReceiver(Context context, RemoteStateReceiver receiver, IntentFilter filter) {
		context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
	}

	public static void registerServiceCommandReceiver(UsenMusicPlayerService service, ServiceCommandReceiver receiver, IntentFilter filter) {
		service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
}
