/*
 * Drives the home page's customer-service and trumpet panels as a signed-in player, then checks
 * the views and what the server reports through GetDataImpl. The customer-service web view must
 * load a signed address, and each link scheme it handles is tried in turn. Account cancellation is
 * reached from that panel and is tried with a right and a wrong password. The trumpet tests rename
 * the second trumpet, then check that the row, the rebuilt row and the server agree, or that a
 * refused name changes none of them.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Md5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/** The account panels: customer service (with the account cancellation) and trumpets. */
public class AccountPanelsTest extends SignedInGameTest {

    @Test
    public void customerServiceLinksAndCancellation() throws Exception {
        tap(openHomePage(), "valnonor_re5");
        WebView wv = find(null, "kefu_webview");
        String url = shadowOf(wv).getLastLoadedUrl();
        String head = server.url() + "appview/Kefu/index?gameid=1001&username=player1&logintime=";
        assertTrue(url, url.startsWith(head));
        // The login time is cut from the loaded URL, between the fixed head and "&sign=", so the
        // signature can be rebuilt from the value the SDK used.
        String time = url.substring(head.length(), url.indexOf("&sign="));
        // The sign is the MD5 of username, app key and login time, joined like a query string, and
        // device=android closes the address.
        assertEquals(head + time + "&sign=" + Md5Util.md5("username=player1&appkey=YOUR_APP_KEY&logintime=" + time)
                + "&device=android", url);

        // A wancopy link carries URL-encoded text after "?", and the decoded text must land on the
        // clipboard and in a toast.
        link(wv, "wancopy://?" + URLEncoder.encode("客服QQ：800012345", "UTF-8"));
        assertEquals("客服QQ：800012345", clipboard());
        assertEquals("客服QQ：800012345", toast());
        link(wv, "tel:4008001234");
        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        link(wv, "mqq://800012345");
        // With QQ not installed, the link only toasts and starts no activity.
        assertEquals("未安装手机qq", toast());
        assertNull(shadowOf(game).getNextStartedActivity());
        link(wv, "wancopy://?满100%减10"); // not an escape: copied as it stands
        assertEquals("满100%减10", clipboard());
        // With Robolectric's activity checking on, starting an Intent that nothing answers throws,
        // so this link passes only if the SDK copes with WeChat being absent.
        shadowOf(game.getApplication()).checkActivities(true); // no WeChat here
        link(wv, "weixin://dl/chat");
        shadowOf(game.getApplication()).checkActivities(false);

        // A right password ends the session and removes the home page and the float ball.
        Activity cancel = openCancellation();
        password(cancel, "123456");
        assertEquals("账号已注销", toast());
        assertTrue(cancel.isFinishing());
        assertFalse(ValnonorSDKAppService.isLogin);
        assertNull(homePage());
        assertNull(ball());
        // The main-data call now answers "0", where a signed-in player still gets "1", as the
        // wrong-password test shows.
        assertEquals("0", GetDataImpl.getInstance(game).GetMainDatas().getA()); // refused
    }

    @Test
    public void qqLinkOpensTheChatWhenQqIsInstalled() {
        // Registering the QQ package makes the same mqq link start a chat Intent instead of a
        // toast.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(game.getPackageManager()).installPackage(qq);
        tap(openHomePage(), "valnonor_re5");
        link(find(null, "kefu_webview"), "mqq://800012345");
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", chat.getDataString());
    }

    @Test
    public void cancellationWithAWrongPasswordIsRefused() {
        tap(openHomePage(), "valnonor_re5");
        Activity cancel = openCancellation();
        password(cancel, "111111");
        assertEquals("密码错误", toast());
        assertFalse(cancel.isFinishing());
        assertTrue(ValnonorSDKAppService.isLogin);
        assertEquals("1", GetDataImpl.getInstance(game).GetMainDatas().getA());
    }

    @Test
    public void trumpetsAndARename() {
        tap(openHomePage(), "trumpet_lin");
        ListView list = find(null, "trumpet_list");
        assertEquals(3, list.getAdapter().getCount());
        View now = row(list, 0);
        assertEquals("小号一", text(now, "trumpet_name"));
        assertEquals(View.VISIBLE, find(now, "trumpet_now").getVisibility());
        View second = row(list, 1);
        assertEquals("小号二", text(second, "trumpet_name"));
        assertEquals(View.GONE, find(second, "trumpet_now").getVisibility());

        // A rename must reach the tapped row, the row the list builds afresh, and the server's
        // trumpet list.
        Dialog dialog = rename(second, "二号练级");
        assertEquals("修改成功", toast());
        assertFalse(dialog.isShowing());
        assertEquals("二号练级", text(second, "trumpet_name"));
        assertEquals("二号练级", text(row(list, 1), "trumpet_name"));
        assertEquals("二号练级", nickname(1));
    }

    @Test
    public void renamesRefusedKeepTheDialog() {
        tap(openHomePage(), "trumpet_lin");
        View second = row(find(null, "trumpet_list"), 1);
        Dialog dialog = rename(second, " ");
        assertEquals("请输入小号名称", toast());
        type(dialog, "一二三四五六七八九十百千万"); // 13 characters
        assertEquals("昵称不能超过12个字", toast());
        // Neither a blank nor a 13-character name is accepted: the dialog stays up, and the row
        // and the server keep the old name.
        assertTrue(dialog.isShowing());
        assertEquals("小号二", text(second, "trumpet_name"));
        assertEquals("小号二", nickname(1));
    }

    /** From the open customer-service panel's feedback entry. */
    private Activity openCancellation() {
        // The feedback entry starts CancellationActivity, and since Robolectric only records the
        // start, the captured Intent is used to build the activity here.
        tap(null, "fragment_kefu_feedback");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CancellationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CancellationActivity.class, intent).setup().get();
    }

    private void password(Activity cancel, String password) {
        View root = cancel.getWindow().getDecorView();
        ((EditText) find(root, "et_cancel_password")).setText(password);
        tap(root, "btn_cancellation");
    }

    /**
     * Opens the rename dialog from a row's edit button, submits name, and returns the dialog so
     * callers can check whether it closed.
     */
    private Dialog rename(View row, String name) {
        tap(row, "change_nickname");
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, name);
        return dialog;
    }

    /**
     * Fills the name field and confirms, and can be called again on a dialog that stayed open.
     */
    private void type(Dialog dialog, String name) {
        View root = dialog.getWindow().getDecorView();
        ((EditText) find(root, "et_trumpet_name")).setText(name);
        tap(root, "btn_trumpet_sure");
    }

    /**
     * Reads trumpet i's nickname from the server through GetDataImpl, not from the list views.
     */
    private String nickname(int i) {
        return GetDataImpl.getInstance(game).GetTrumpetList().getC().get(i).getNickname();
    }
}
