/*
 * Runs on its own thread, with run deciding whether a fetch is needed and downloadFile doing the
 * HTTP GET and writing the body into the channel icon directory. Results go back through two
 * handlers: the PlaybackManager handler gets the channel update, and the owner's handler gets the
 * DispatchRunnable for the image view. The owner, context, url and fileName fields must be set
 * before start.
 */
package app.network;

import android.content.Context;
import android.widget.ImageView;

import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import app.bluetooth.ChannelManager;
import app.ui.PlaybackManager;
import app.update.ChannelUpdateRunnable;

/**
 * Fetches one channel icon into the channel icon directory unless it is already there. Afterwards
 * it posts update 14 and decrements owner.iconDownloadCount; only a fresh download also dispatches the
 * image to imageView.
 */
public final class DownloadTask extends Thread {
    public FavoriteChannelApi owner;
    public ImageView imageView;
    public Context context;
    /**
     * Base address of the icon; the query size=100 is appended before the request is made.
     */
    public String url;
    /**
     * Name of the icon inside the channel icon directory, also sent with the update and the
     * dispatch.
     */
    public String fileName;

    @Override
    public final void run() {
        String url = this.url;
        String fileName = this.fileName;
        boolean downloaded = false;
        try {
            // Returning here skips the update post and the iconDownloadCount decrement below.
            if ("".equals(url)) {
                return;
            }
            Context context = this.context;
            boolean exists;
            File directory;
            // With no file name, or no icon directory yet, the icon counts as missing and a
            // download is attempted.
            if (fileName != null && fileName.length() != 0 && (directory = ChannelManager.getChannelIconFile(context)).exists()) {
                exists = new File(directory.getAbsolutePath(), fileName).exists();
            } else {
                exists = false;
            }
            if (!exists) {
                downloaded = this.downloadFile(fileName, url + "?size=100");
            }
        } catch (UsenMusicPlayerException usenMusicPlayerException) {}
        boolean failed = !downloaded;
        String name = new String(fileName);
        FavoriteChannelApi favoriteChannelApi = this.owner;
        PlaybackManager playbackManager = favoriteChannelApi.playbackManager;
        playbackManager.handler.post(new ChannelUpdateRunnable(14, playbackManager, name));
        // Done under the owner's monitor, since each task runs on its own thread and several may
        // finish at once.
        synchronized (favoriteChannelApi) { --favoriteChannelApi.iconDownloadCount; }
        if (failed) return;
        DispatchRunnable dispatchRunnable = new DispatchRunnable(favoriteChannelApi, name, this.imageView, 0);
        favoriteChannelApi.handler.post(dispatchRunnable);
    }

    /**
     * Returns true only after the whole body is copied and every stream is closed. A non-200 reply
     * returns false before the file is created. URL, protocol and I/O failures are rethrown
     * wrapped in the app exception.
     */
    public final boolean downloadFile(String name, String address) throws UsenMusicPlayerException {
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        FileOutputStream fileOutputStream = null;
        File directory = ChannelManager.getChannelIconFile(this.context);
        // Created on first use so the file below has a parent directory.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory.getAbsolutePath(), name);
        boolean written = false;
        try {
            URL requestUrl = new URL(address);
            httpURLConnection = (HttpURLConnection)requestUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            // Both timeouts are 2000 ms, so a stalled server fails the download instead of holding
            // the thread.
            httpURLConnection.setReadTimeout(2000);
            httpURLConnection.setConnectTimeout(2000);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            while (true) {
                int read;
                if ((read = inputStream.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, read);
                    continue;
                }
                break;
            }
            bufferedOutputStream.flush();
            // Set only after flush, so the finally block skips its cleanup and the explicit closes
            // after it run instead.
            written = true;
        } catch (MalformedURLException malformedURLException) {
            throw new UsenMusicPlayerException(malformedURLException);
        }
        catch (ProtocolException protocolException) {
            throw new UsenMusicPlayerException(protocolException);
        }
        catch (IOException iOException) {
            // A copy cut short is not kept, so the icon is fetched again next time.
            file.delete();
            throw new UsenMusicPlayerException(iOException);
        }
        finally {
            // On a failure or a non-200 response, release whatever has been opened so far
            if (!written) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                        throw new UsenMusicPlayerException(iOException);
                    }
                }
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                        throw new UsenMusicPlayerException(iOException);
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                        throw new UsenMusicPlayerException(iOException);
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        // Success path closes the input first, then the buffered and raw file streams, then the
        // connection; a close failure here still throws even though the file was fully written.
        try {
            inputStream.close();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            throw new UsenMusicPlayerException(iOException);
        }
        try {
            bufferedOutputStream.close();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            throw new UsenMusicPlayerException(iOException);
        }
        try {
            fileOutputStream.close();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            throw new UsenMusicPlayerException(iOException);
        }
        httpURLConnection.disconnect();
        return true;
    }
}
