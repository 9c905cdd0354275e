package com.valnonor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.UserInfo;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The host's part, as a game does it, with Robolectric as the Android device: sign-in leaves the
 * player and game id, the game shows the floating ball, the player taps it, and the home page fills
 * from the platform API at -Dvalnonor.api (the stand-in server of stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void play() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        UserInfo player = new UserInfo();
        player.username = "player1";
        player.trumpetusername = "player1_t1";
        ValnonorSDKAppService.userinfo = player;
        ValnonorSDKAppService.gameid = "1001";
        ValnonorSDKAppService.isLogin = true;

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewImpl.getInstance(game).ShowFloat();
        shadowOf(Looper.getMainLooper()).idle();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (window instanceof ImageView) {
                window.performClick(); // the ball
            }
        }
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        for (String id : new String[]{"main_user", "main_ttb", "main_fanli", "main_gonglue1", "main_gonglue2", "main_gonglue3"}) {
            System.out.println(id + ": " + text(game, id));
        }
    }

    /** The text of the view with that id in the newest window that has one. */
    private static String text(Activity game, String id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(MResource.getIdByName(game, "id", id));
            if (view != null) {
                return ((TextView) view).getText().toString();
            }
        }
        return "";
    }
}
