package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.UserInfo;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import platform.PlatformServer;

/**
 * A game that has signed player1 in on game 1001 against a fresh stand-in platform server, as a
 * sign-in would leave ValnonorSDKAppService. Background work runs when the test settles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInGameTest {
    protected PlatformServer server;
    protected Activity game;
    private final PausedExecutorService background = new PausedExecutorService();

    static { // the API setting, read once as a run reads it: the stand-in on a free port here unless given
        if (System.getProperty("valnonor.api") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("valnonor.api", "http://127.0.0.1:" + free.getLocalPort() + "/");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Before
    public void signIn() throws Exception {
        startServer();
        ShadowPausedAsyncTask.overrideExecutor(background);
        signInAs("player1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void signOut() {
        FloatViewImpl.hidFloat();
        server.stop();
    }

    /** A fresh stand-in on the port of the API setting. */
    protected void startServer() throws IOException {
        server = PlatformServer.start(URI.create(UConstants.BASE_URL).getPort());
    }

    protected void signInAs(String username) {
        UserInfo user = new UserInfo();
        user.username = username;
        user.trumpetusername = username + "_t1";
        ValnonorSDKAppService.userinfo = user;
        ValnonorSDKAppService.gameid = "1001";
        ValnonorSDKAppService.isLogin = true;
        ValnonorSDKAppService.isopenfloat = true;
    }

    /** Runs the waiting background work and the main looper until both are idle. */
    protected void settle() {
        for (int i = 0; i < 20; i++) {
            int ran = background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if (ran == 0 && !background.hasQueuedTasks()) {
                return;
            }
        }
    }

    protected void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Shows the ball, taps it and lets the home page load. */
    protected View openHomePage() {
        FloatViewImpl.getInstance(game).ShowFloat();
        settle();
        ball().performClick();
        settle();
        return homePage();
    }

    /** The floating ball: the window that is a lone picture, or null when it is not shown. */
    protected View ball() {
        for (View window : windows()) {
            if (window instanceof ImageView) {
                return window;
            }
        }
        return null;
    }

    protected List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    protected View homePage() {
        View mainUser = find(null, "main_user");
        return mainUser == null ? null : mainUser.getRootView();
    }

    /** The view with that id in root, or in the newest window when root is null. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V find(View root, String id) {
        int resId = MResource.getIdByName(game, "id", id);
        if (root != null) {
            return (V) root.findViewById(resId);
        }
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = views.get(i).findViewById(resId);
            if (found != null) {
                return (V) found;
            }
        }
        return null;
    }

    protected void tap(View root, String id) {
        find(root, id).performClick();
        settle();
    }

    protected String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the home page, taps the entry and gives the list of the panel it opened. */
    protected ListView openList(String entry, String listId) {
        tap(openHomePage(), entry);
        return find(null, listId);
    }

    protected static int count(ListView list) {
        return list.getAdapter().getCount();
    }

    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    protected void scrollToEnd(ListView list) {
        int n = count(list);
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** Pulls the newest panel's list down. */
    protected void refresh() {
        SwipeRefreshLayout swipe = find(null, "swipeRefreshLayout");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
    }

    /** Installs an app that takes the platform's actions, so Util.sendmessage starts them. */
    protected void installPlatformApp() {
        ComponentName app = new ComponentName("com.valnonor.platform", "Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Util.ACTION_PLATFORM);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    protected String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The page in wv follows a link to url. */
    protected void link(WebView wv, String url) {
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
        settle();
    }

    /** The newest panel is a web panel with that title, loading that address. */
    protected void assertWeb(String title, String url) {
        assertEquals(title, text(null, "tv_charge_title"));
        assertEquals(url, shadowOf((WebView) find(null, "wv_content")).getLastLoadedUrl());
    }
}
