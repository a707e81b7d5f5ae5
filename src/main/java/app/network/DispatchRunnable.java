/*
 * Packs many unrelated deferred actions into one Runnable: kind picks the action, and the untyped
 * slots first, second and third carry its arguments, cast back in run to the types that branch
 * expects. The constructors differ only in which parameter lands in which slot, so kind and slot
 * contents must match what the chosen branch casts, or run fails with ClassCastException. Branches
 * cover channel icon loading, billing queries, analytics settings, lifecycle replay, disk bitmap
 * loading, instance-id requests, PlaybackManager listener callbacks and a generic Callable whose
 * result is posted to a Handler.
 */
package app.network;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzb;
import com.google.android.gms.common.api.internal.zzd;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.common.internal.Asserts;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.InstanceIdRpc;
import com.google.firebase.iid.zzc;
import com.galreno.smart.sumahodeusen.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.channel.QueueTrack;
import app.channel.SceneCategory;
import app.channel.SceneItem;
import app.bluetooth.BluetoothHelper;
import app.bluetooth.ChannelManager;
import app.command.AnalyticsSettings;
import app.update.ChannelUpdateRunnable;
import app.store.StoreQuery;
import app.ui.PlaybackManager;
import app.ui.PlaybackCallback;
import app.util.ResultConsumer;
import answers.AnswersEventsHandler;
import billing.BillingClient;
import billing.ProductQueryListener;
import billingapi.QueryPurchasesParams;

// kind に応じて処理を振り分ける Runnable
public final class DispatchRunnable extends Object implements Runnable {
	public final int kind;
	public Object first;
	public Object second;
	public Object third;

	public DispatchRunnable() {
		super();
		// Kind 13 has no case of its own, so run takes the default Callable branch.
		kind = 13;
	}

	public DispatchRunnable(Object owner, Object value, Object target, int kind) {
		super();
		this.kind = kind;
		first = owner;
		second = value;
		third = target;
	}

	/**
	 * Same slots as the four-argument Object form but with the owner passed third; the boolean
	 * only separates the signatures.
	 */
	public DispatchRunnable(Object value, Object target, Object owner, int kind, boolean unused) {
		super();
		this.kind = kind;
		second = value;
		third = target;
		first = owner;
	}

	/**
	 * Unlike the Object form, the String argument goes into second and the target into third. A
	 * call whose third argument has static type String binds here, which swaps those slots
	 * relative to the Object overload.
	 */
	public DispatchRunnable(Object owner, Object target, String key, int kind) {
		super();
		this.kind = kind;
		first = owner;
		third = target;
		second = key;
	}

	/**
	 * Fixed to kind 12, which hands the bitmap to the listener's onImageLoaded.
	 */
	public DispatchRunnable(PlaybackManager callback, QueueTrack nextPlaylog, Bitmap bitmap, int reason) {
		super();
		kind = 12;
		first = callback;
		second = nextPlaylog;
		third = bitmap;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			FavoriteChannelApi owner = (FavoriteChannelApi)first;
			ImageView iconView = (ImageView)third;
			// second names the icon file inside the channel icon directory; a missing directory or
			// file, or an IOException, leaves the view unchanged.
			File dir = ChannelManager.getChannelIconFile(owner.context);
			if (dir.exists()) {
				File file = new File(dir.getAbsolutePath(), (String)second);
				if (file.exists()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						iconView.setImageBitmap(BitmapFactory.decodeStream(fis));
						iconView.setTag(R.string.cv_logo_tag_key_has_logo, Boolean.TRUE);
					}
					catch (IOException ex) {
						// ignored
					}
					finally {
						if (null != fis) {
							try {
								fis.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
			break;
		case 1:
			StoreQuery query = (StoreQuery)third;
			ProductQueryListener p = (ProductQueryListener)first;
			((BillingClient)second).queryProducts(query, p);
			break;
		case 2:
			QueryPurchasesParams params = (QueryPurchasesParams)third;
			BluetoothHelper helper = (BluetoothHelper)first;
			((BillingClient)second).attachHelper(params, helper);
			break;
		case 3:
			try {
				((AnswersEventsHandler)first).processor.onSettings((AnalyticsSettings)third, (String)second);
			}
			catch (Exception ex) {
				// Any exception from the settings callback is logged rather than propagated.
				app.lifecycle.Fabric.getLogger().logError("Answers");
			}
			break;
		case 4:
			zzb fragment = (zzb)first;
			// The count from zza decides how many callbacks run, in order. For example, 3 gives
			// onCreate with the nested bundle stored under key second (or null when zzb returns
			// null), then onStart and onResume; 5 runs all five.
			if (zzb.zza(fragment) > 0) {
				((LifecycleCallback)third).onCreate((zzb.zzb(fragment) != null) ? zzb.zzb(fragment).getBundle((String)second) : null);
			}
			if (zzb.zza(fragment) >= 2) {
				((LifecycleCallback)third).onStart();
			}
			if (zzb.zza(fragment) >= 3) {
				((LifecycleCallback)third).onResume();
			}
			if (zzb.zza(fragment) >= 4) {
				((LifecycleCallback)third).onStop();
			}
			if (zzb.zza(fragment) >= 5) {
				((LifecycleCallback)third).onDestroy();
			}
			break;
		case 5:
			zzd supportFragment = (zzd)first;
			// Same replay as case 4, for the object handled by zzd.
			if (zzd.zza(supportFragment) > 0) {
				((LifecycleCallback)third).onCreate((zzd.zzb(supportFragment) != null) ? zzd.zzb(supportFragment).getBundle((String)second) : null);
			}
			if (zzd.zza(supportFragment) >= 2) {
				((LifecycleCallback)third).onStart();
			}
			if (zzd.zza(supportFragment) >= 3) {
				((LifecycleCallback)third).onResume();
			}
			if (zzd.zza(supportFragment) >= 4) {
				((LifecycleCallback)third).onStop();
			}
			if (zzd.zza(supportFragment) >= 5) {
				((LifecycleCallback)third).onDestroy();
			}
			break;
		case 6:
			Asserts.checkNotMainThread("LoadBitmapFromDiskRunnable can't be executed in the main thread");
			Bitmap bitmapFromFileDescriptor = null;
			Uri uri = (Uri)second;
			ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor)third;
			if (null != parcelFileDescriptor) {
				try {
					// An OutOfMemoryError leaves the bitmap null. The descriptor is closed whether
					// or not decoding succeeded, and a null bitmap is still posted.
					bitmapFromFileDescriptor = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
				}
				catch (OutOfMemoryError e) {
					"OOM while loading bitmap for uri: ".concat(String.valueOf(uri));
				}
				try {
					parcelFileDescriptor.close();
				} catch (IOException ex) {}
			}
			// The latch goes to the posted runnable, and await blocks this thread until it is
			// counted down; an interrupt ends the wait early.
			CountDownLatch latch = new CountDownLatch(1);
			ImageManager imageManager = (ImageManager)first;
			ImageManager.zab(imageManager).post(new com.google.android.gms.common.images.BitmapLoadedRunnable(imageManager, uri, bitmapFromFileDescriptor, latch));
			try {
				latch.await();
			}
			catch (InterruptedException ex) {
				"Latch interrupted while posting ".concat(String.valueOf(uri));
			}
			break;
		case 7:
			Intent intent = (Intent)second;
			zzc service = (zzc)first;
			service.zzd(intent);
			zzc.zza(service, (Intent)third);
			break;
		case 8:
			Bundle bundle = (Bundle)third;
			TaskCompletionSource taskCompletionSource = (TaskCompletionSource)first;
			InstanceIdRpc instanceId = (InstanceIdRpc)second;
			try {
				// Completes the task with the reply, or with the IOException if sending fails.
				taskCompletionSource.setResult(instanceId.client.sendRequest(bundle));
			}
			catch (IOException e2) {
				taskCompletionSource.setException(e2);
			}
			break;
		case 9:
			// Cases 9 to 12 forward to the PlaybackManager's listener and do nothing when no
			// listener is set.
			PlaybackCallback listener9 = ((PlaybackManager)first).listener;
			if (listener9 != null) {
				listener9.onItemsLoaded((ArrayList)second, (SceneCategory)third);
			}
			break;
		case 10:
			PlaybackCallback listener10 = ((PlaybackManager)first).listener;
			if (listener10 != null) {
				ArrayList list10 = (ArrayList)third;
				listener10.onPlaylistLoaded((SceneItem)second, list10);
			}
			break;
		case 11:
			PlaybackCallback listener11 = ((PlaybackManager)first).listener;
			if (listener11 != null) {
				listener11.onNamedListLoaded((String)second, (ArrayList)third);
			}
			break;
		case 12:
			PlaybackCallback listener12 = ((PlaybackManager)first).listener;
			if (listener12 != null) {
				Bitmap bitmap12 = (Bitmap)third;
				listener12.onImageLoaded((QueueTrack)second, bitmap12);
			}
			break;
		default:
			Object call = null;
			try {
				// The Callable runs on whatever thread executes this Runnable. A thrown exception
				// becomes a null result, which is still wrapped in a ChannelUpdateRunnable built
				// with 17 for the consumer in third and posted to the Handler in first.
				call = ((Callable)second).call();
			}
			catch (Exception ex) {}
			ChannelUpdateRunnable update = new ChannelUpdateRunnable(17, (ResultConsumer)third, call, false);
			((Handler)first).post(update);
			break;
		}
	}
}
