package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.core.AppContext;
import app.ui.DisplayMode;
import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    static Activity signIn() {
        Host.startServer();
        Activity activity = Host.follow(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), 5000);
        assertEquals(LoginActivity.class, activity.getClass());
        ((TextView) activity.findViewById(R.id.login_id)).setText("demo");
        ((TextView) activity.findViewById(R.id.login_password)).setText("demo1234");
        activity.findViewById(R.id.login_button).performClick();
        activity = Host.follow(activity, 5000);
        assertEquals(MainActivity.class, activity.getClass());
        return activity;
    }

    static String favoritesOnServer() {
        try {
            return StubServer.start().favoritesOf("demo");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void addFromPlayerRemoveOnDetailPage() {
        Activity main = signIn();
        PlayerActivity player = (PlayerActivity) Host.launch(new Intent(main, PlayerActivity.class)
                .putExtra("state", DisplayMode.PLAYER).putExtra("extra_channel_id", "00003"));
        player.findViewById(R.id.num_in_omakase).performClick();
        assertEquals(player.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        assertEquals("[\"00003\"]", AppContext.getPreferences().getString("FavoriteList", null));
        Host.waitFor(() -> "[\"00003\"]".equals(favoritesOnServer()), 5000);

        ((ViewGroup) player.findViewById(R.id.player_buttons)).getChildAt(2).performClick();
        CheckBox onDetail = player.findViewById(R.id.detail_favorite_check);
        assertTrue(onDetail.isChecked());
        onDetail.performClick();
        assertEquals(player.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", AppContext.getPreferences().getString("FavoriteList", null));
        Host.waitFor(() -> "[]".equals(favoritesOnServer()), 5000);
    }
}
