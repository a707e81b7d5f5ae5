package app.ui;

import android.graphics.Bitmap;

import app.channel.AccountInfo;
import app.channel.LabelValue;
import app.channel.QueueTrack;
import app.channel.MenuItem;
import app.channel.SceneCategory;
import app.channel.SceneItem;
import app.network.UpdateInfo;

import java.util.ArrayList;

/**
 * Held in PlaybackManager.listener. The runnables in this package read that field only when they
 * run, and skip it or fall back to a notification when it is null, so the field may change between
 * posting and running.
 */
public interface PlaybackCallback
{
	void onAuthResult(int code, String message, AccountInfo info);
	void onToggle(boolean playing);
	void onImageLoaded(QueueTrack entry, Bitmap image);
	void onFailure(int code, String message);
	void onError(int code, String message);
	void onErrorDetail(int code, String message, AccountInfo info);
	void onStopped();
	void onRefresh();
	void onReset();
	void onStatusChanged(int status);
	void onEvent(String event, int code, boolean playing);
	void onConfirmResult(boolean playing);
	void onVisibilityChanged(boolean visible);
	void onServiceError(int code, String message);
	void onPaymentResult(int total, int calls, String message, LabelValue value);
	void onListsLoaded(MenuItem group, MenuItem category, ArrayList channels);
	void onSearchResult(ArrayList list, String mode, String text);
	void onNamedListLoaded(String tab, ArrayList channels);
	void onDataLoaded(UpdateInfo info);
	void onPlaylistLoaded(SceneItem sceneItem, ArrayList channels);
	void onItemsLoaded(ArrayList channels, SceneCategory sceneCategory);
	void onListResult(int listType, String message, ArrayList channels);
}
