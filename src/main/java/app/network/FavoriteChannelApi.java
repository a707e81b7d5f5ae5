/*
 * Builds requests for the channel API and starts them as background tasks. syncFavoriteChannels
 * and sendRequest each put their query parameters on a fresh ChannelManager and then execute a
 * task, which is given this object as its owner. getAppVersion reads the installed package's
 * version name through the Context, so context must be set before it is called.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.ArrayList;

import app.ui.PlaybackManager;
import app.bluetooth.ChannelManager;
import app.channel.Channel;
import app.usen.codes.StatusCodes;

public final class FavoriteChannelApi {

    public Context context;
    public int iconDownloadCount;
    public int coverLoadCount;
    public PlaybackManager playbackManager;
    public Handler handler;

    /**
     * A mode of 0 sends no "type" parameter, and a null or empty list sends no "ch" parameter. For
     * the channel codes 10, 20 and 30, only the last one, 30, is added without a trailing
     * separator, so the joined value ends in "30" rather than in a comma.
     */
    public final void syncFavoriteChannels(final int mode, final String sessId, final ArrayList items) {
        final FavoriteTask task = new FavoriteTask();
        final ChannelManager apiHandler = new ChannelManager();
        task.client = apiHandler;
        task.owner = this;
        apiHandler.second = "api.service.example/api/manageFavoriteCh.php?";
        apiHandler.putParam("sess_id", sessId);
        task.mode = mode;

        if (mode != 0) {
            apiHandler.putParam("type", Integer.toString(mode));
        }

        if (items != null && items.size() != 0) {
            String codes = "";

            // Joins the channel codes with commas
            for (int i = 0; i < items.size(); ++i) {
                if (i < items.size() - 1) {
                    codes = StatusCodes.appendTwo(new StringBuilder().append(codes), ((Channel)items.get(i)).code, ",");
                } else {
                    codes = new StringBuilder().append(codes).append(((Channel)items.get(i)).code).toString();
                }
            }
            apiHandler.putParam("ch", codes);
        }
        task.execute(new String[0]);
    }


    // 版本号
    public final String getAppVersion() {
        // Stays "" when the package lookup throws NameNotFoundException.
        String version = "";
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public final void sendRequest(ApiRequest request, int i)
    {
        // The request's optional fields become query parameters on the task's own ChannelManager.
        // "sv" is always 1, and "s" and "cref" are added only when they are non-null.
        BoundTask task = new BoundTask(this, request, true);
        ChannelManager handler = task.http;
        handler.putParam("sv", "1");
        String s;

        if ((s = request.module) != null) {
            handler.putParam("s", s);
        }

        if ((s = request.cref) != null) {
            handler.putParam("cref", s);
        }

        task.maskEnabled = true;
        // The integer argument reaches the task as its single execute parameter.
        task.execute(new Integer[] { Integer.valueOf(i) });
    }

}
