/*
 * Downloads one track's cover image on its own thread and hands the result to the PlaybackManager.
 * run fetches the 300 size image and decrements the owner's pending-load counter under the owner's
 * lock. On success it decodes the bytes, stores the bitmap for the track, refreshes now-playing
 * info when the track is the current one, and posts a DispatchRunnable. On failure it posts a
 * ChannelUpdateRunnable instead. owner, request and index must be set before start.
 */
package app.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import app.channel.QueueTrack;
import app.channel.FileLogStore;
import app.update.ChannelUpdateRunnable;
import app.ui.PlaybackManager;

// アルバムカバー画像ローダー
public final class CoverImageLoader extends Thread {
	public FavoriteChannelApi owner;
	public QueueTrack request;
	public int index;

	/**
	 * Returns the whole body only for HTTP 200; any other status returns null, while URL, protocol
	 * and I/O errors are wrapped in UsenMusicPlayerException. Both timeouts are 10 seconds, and
	 * the stream and connection are closed in finally.
	 */
	public static ByteArrayOutputStream downloadBytes(String url) throws UsenMusicPlayerException {
		URL imageUrl = null;
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			imageUrl = new URL(url);
			con = (HttpURLConnection)imageUrl.openConnection();
			con.setRequestMethod("GET");
			con.setReadTimeout(10000);
			con.setConnectTimeout(10000);
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = new BufferedInputStream(con.getInputStream());

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1.
				for (int len = 0; -1 != (len = is.read(buff)); ) {
					bos.write(buff, 0, len);
				}
				return bos;
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			throw new UsenMusicPlayerException(e);
		}
		catch (ProtocolException e) {
			e.printStackTrace();
			throw new UsenMusicPlayerException(e);
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new UsenMusicPlayerException(e);
		}
		finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new UsenMusicPlayerException(e);
				}
			}
			if (null != con) {
				con.disconnect();
			}
		}
		return null;
	}

	@Override
	public final void run() {
		// リクエストを開始する
		ByteArrayOutputStream bos = null;
		try {
			// Asks for the 300 size variant of the URL held in jacketUrl.
			bos = downloadBytes(request.jacketUrl + "?size=300");
		}
		catch (UsenMusicPlayerException e) {
			// ignore
		}

		// A null buffer, from a swallowed exception or a non-200 status, selects failure branch 1.
		int result = (null == bos) ? 1 : 0;
		// 非同期キュー数を減らす
		synchronized (owner) { owner.coverLoadCount--; }

		PlaybackManager callback = owner.playbackManager;
		Handler handler = callback.handler;
		switch (result) {
		case 0:
			Bitmap bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
			FileLogStore logStore = callback.settingsState;
			logStore.setBitmap(request, bitmap);
			// 再生中の曲に対してコマンド送出
			if (callback.online && null != request.contentsId && null != logStore.currentItem() && null != logStore.currentItem().contentsId && request.contentsId.equals(logStore.currentItem().contentsId)) {
				String channelCode = callback.playlistState.currentGroup.code;
				String artist = request.artist;
				String song = request.title;
				Bitmap art = logStore.currentBitmap();
				callback.playerControl.updateNowPlaying(channelCode, artist, song, art);
			}
			handler.post(new DispatchRunnable(callback, request, bitmap, index));
			break;
		case 1:
			handler.post(new ChannelUpdateRunnable(callback, request, index));
			break;
		}
	}
}
