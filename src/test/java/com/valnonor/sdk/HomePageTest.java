/*
 * Exercises the floating home page as a signed-in player: what it shows from the platform's main
 * data and where each control leads. Controls are judged by the state they change: on the server
 * (read back through GetDataImpl), in saved preferences, in ValnonorSDKAppService's static flags,
 * or by the Intent or window they open. Several tests sign in as player2, whose account differs,
 * to reach the other branches. Private helpers fill the real-name form, type into fields and name
 * an ImageView's drawable resource, so icons can be compared by name.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;

import com.valnonor.sdk.dialog.ChangePasswordDialog;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.TipsDialog;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class HomePageTest extends SignedInGameTest {

    @Test
    public void showsThePlayerFromThePlatform() {
        View home = openHomePage();
        assertEquals("玩家星河旅人", text(home, "main_user"));
        // Name, coin balance, rebate, activity and guide titles all come from the platform's main
        // data for player1.
        assertEquals("平台币 ：120个 去充值>", text(home, "main_ttb"));
        assertTrue(text(home, "main_fanli").startsWith("单日充值满100元返10%"));
        assertEquals(View.VISIBLE, find(home, "main_fanli_button").getVisibility());
        assertEquals("冬至登录送限定坐骑，活动至12月31日", text(home, "main_activity"));
        assertEquals("乐游币：50", text(home, "tv_lhb"));
        assertEquals("领取", text(home, "btn_lhb"));
        assertEquals("冬至限定坐骑免费领", text(home, "main_gonglue1"));
        assertEquals("新闻", text(home, "main_li2_tag"));
        assertEquals("新手七日速成指南", text(home, "main_gonglue3"));
        assertTrue(((ImageView) find(home, "main_coin")).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void shortRebateTextHidesTheExpandButtonAndNoCoinsHideTheirRow() {
        signInAs("player2");
        View home = openHomePage();
        assertEquals("玩家云中客", text(home, "main_user"));
        assertEquals(View.GONE, find(home, "main_fanli_button").getVisibility());
        assertEquals(View.GONE, find(home, "ll_lhb").getVisibility());
    }

    @Test
    public void claimsCoinsOnceAndTheServerRefusesASecondClaim() {
        View home = openHomePage();
        // The first claim toasts and relabels the button.
        tap(home, "btn_lhb");
        String claimed = toast();
        assertEquals("已领取", text(home, "btn_lhb"));
        tap(home, "btn_lhb");
        assertNotNull(toast());
        assertFalse(toast().equals(claimed));
        // The second tap gets a different toast, and the server still counts a single claim.
        assertEquals(1, GetDataImpl.getInstance(game).GetMainDatas().getC().getGinfo().getLhb_get());
    }

    @Test
    public void verifiesTheRealName() {
        View home = openHomePage();
        tap(home, "real_name_lin");
        fillIdentity("张三", "11010519491231002X");
        // The form closes after a delay, and wait(600) lets that close run before the form is
        // checked.
        wait(600);
        assertNull(find(null, "btn_in"));
        // A verified player gets the second authentication image and the bound label.
        assertEquals("main_authentication_img2", drawableName(find(home, "main_renzheng")));
        assertEquals("已绑定", text(home, "id_card_text"));
        assertEquals("1", GetDataImpl.getInstance(game).GetMainDatas().getC().getUinfo().getId_card());
    }

    @Test
    public void emptyFieldsAreNotSentAndARefusalReadsFailed() {
        View home = openHomePage();
        tap(home, "main_renzheng");
        // An empty name or ID is stopped by a toast.
        fillIdentity("", "");
        assertEquals("请填写真实姓名", toast());
        fillIdentity("张三", "");
        assertEquals("请填写身份证号", toast());
        fillIdentity("张三", "123");
        // An ID the server refuses relabels the button as failed and leaves id_card at "0".
        assertEquals("认证失败", text(null, "btn_in"));
        assertEquals("0", GetDataImpl.getInstance(game).GetMainDatas().getC().getUinfo().getId_card());
    }

    @Test
    public void changesThePasswordOnlyWithAPhoneBound() {
        View home = openHomePage();
        tap(home, "change_password_lin");
        // The dialog closes only after the change is accepted.
        ChangePasswordDialog dialog = (ChangePasswordDialog) ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), "et_old_password", "123456");
        type(dialog.getWindow().getDecorView(), "et_new_password", "secret99");
        type(dialog.getWindow().getDecorView(), "et_confirm_password", "secret99");
        tap(dialog.getWindow().getDecorView(), "btn_change_password");
        assertFalse(dialog.isShowing());
        // The change is proved by using the new password as the old one in a further change.
        assertEquals("1", GetDataImpl.getInstance(game).changePassword("secret99", "again123").getA());

        // player2 has no phone bound, so the dialog never opens and a toast explains why.
        FloatViewImpl.hidFloat();
        signInAs("player2");
        tap(openHomePage(), "change_password_lin");
        assertEquals("未绑定手机无法修改密码", toast());
    }

    @Test
    public void copiesTheAccount() {
        tap(openHomePage(), "copy_user");
        assertEquals("player1", clipboard());
        assertEquals("已复制", toast());
    }

    @Test
    public void switchingAccountTellsTheGameOnceAndClosesEverything() {
        final List<String> loggedOut = new ArrayList<>();
        // Records each username the game is told has logged out.
        FloatViewImpl.logoutlistener = new FloatViewImpl.LogoutListener() {
            @Override
            public void logoutSuccess(LogoutcallBack callBack) {
                loggedOut.add(callBack.username);
            }
        };
        View home = openHomePage();
        // Verifying the real name before switching lets the check after player2 signs in show that
        // the verified state did not carry over.
        tap(home, "real_name_lin");
        fillIdentity("张三", "11010519491231002X");
        wait(600);
        tap(home, "valnonor_re2");
        tap(home, "switch_text");
        // Exactly one logout, for player1, after which the listener is cleared, the session ended
        // and the SDK windows removed.
        assertEquals("[player1]", loggedOut.toString());
        assertNull(FloatViewImpl.logoutlistener);
        assertFalse(ValnonorSDKAppService.isLogin);
        assertEquals(1, windows().size()); // the game's own window alone

        signInAs("player2");
        tap(openHomePage(), "main_renzheng");
        assertNotNull(find(null, "btn_in"));
    }

    @Test
    public void floatSwitchAsksBeforeItSwitchesOff() {
        View home = openHomePage();
        tap(home, "float_open_close");
        // Switching off asks first through TipsDialog, and cancel keeps the float on.
        TipsDialog tips = (TipsDialog) ShadowDialog.getLatestDialog();
        tap(tips.getWindow().getDecorView(), "tips_cancel");
        assertTrue(ValnonorSDKAppService.isopenfloat);

        tap(home, "float_open_close");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tips_sure");
        assertFalse(ValnonorSDKAppService.isopenfloat);
        // Off shows the close image, and switching back on needs no dialog.
        assertEquals("valnonor_safe_close", drawableName(find(home, "float_open_close")));
        tap(home, "float_open_close");
        assertTrue(ValnonorSDKAppService.isopenfloat);
        assertEquals("valnonor_safe_open", drawableName(find(home, "float_open_close")));

        tap(home, "float_open_close");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tips_sure");
        tap(home, "back");
        wait(600);
        // Closing the home page with the float off leaves no float ball.
        assertNull(ball());
    }

    @Test
    public void quickLoginSwitchIsSavedAndShownNextTime() {
        View home = openHomePage();
        boolean before = ValnonorSDKAppService.isQuickLogin;
        // The toggle is written to the user_setting preferences at once.
        tap(home, "quick_open_close");
        assertEquals(!before, game.getSharedPreferences("user_setting", Context.MODE_PRIVATE)
                .getBoolean("isquicklogin", before));

        FloatViewImpl.hidFloat();
        // With the static flag put back, the icon after signing in again can only come from the
        // saved preference: saved true shows open, false shows close.
        ValnonorSDKAppService.isQuickLogin = before;
        signInAs("player1");
        home = openHomePage();
        assertEquals(before ? "valnonor_safe_close" : "valnonor_safe_open", drawableName(find(home, "quick_open_close")));
    }

    @Test
    public void sideSwitchMovesThePageInLandscape() {
        // Landscape qualifiers make the side switch visible.
        RuntimeEnvironment.setQualifiers("+land");
        View home = openHomePage();
        assertEquals(View.VISIBLE, find(home, "lin_show_direction").getVisibility());
        tap(home, "show_direction");
        // Each tap flips the page's window gravity between the right and left edges, keeping it
        // top-aligned.
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((WindowManager.LayoutParams) home.getLayoutParams()).gravity);
        tap(home, "show_direction");
        assertEquals(Gravity.LEFT | Gravity.TOP, ((WindowManager.LayoutParams) home.getLayoutParams()).gravity);
    }

    @Test
    public void personalCentreOpensTheSignedAddress() {
        tap(openHomePage(), "main_coin");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("个人中心", intent.getStringExtra("title"));
        Uri url = Uri.parse(intent.getStringExtra("url"));
        // The personal-centre address is signed like the customer-service one, from username, app
        // key and the URL's own logintime.
        assertTrue(url.toString().startsWith(server.url() + "appview/User/sdkuser?"));
        assertEquals("player1", url.getQueryParameter("username"));
        assertEquals(Md5Util.md5("username=player1&appkey=APP_KEY_PLACEHOLDER&logintime="
                + url.getQueryParameter("logintime")), url.getQueryParameter("sign"));

        // The started Intent is fed to FloatWebActivity, which must show the title and load
        // exactly that URL.
        FloatWebActivity page = Robolectric.buildActivity(FloatWebActivity.class, intent).setup().get();
        assertEquals("个人中心", text(page.getWindow().getDecorView(), "tv_charge_title"));
        WebView web = find(page.getWindow().getDecorView(), "wv_content");
        assertEquals(url.toString(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void agreementOpensInTheWebPage() {
        tap(openHomePage(), "agreement");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("用户隐私协议", intent.getStringExtra("title"));
        assertEquals(server.url() + "sdkapicoupon/Agreement/xieyi", intent.getStringExtra("url"));
    }

    @Test
    public void rebateExpandsAndItsApplicationGoesToThePlatformApp() {
        View home = openHomePage();
        // The expand button toggles its label between collapse and show all.
        tap(home, "main_fanli_button");
        assertEquals("收起", text(home, "main_fanli_button"));
        tap(home, "main_fanli_button");
        assertEquals("查看所有福利", text(home, "main_fanli_button"));

        // Applying for the rebate needs the platform app, so without it only a toast appears.
        tap(home, "main_fanli_text1");
        assertEquals("请先安装平台客户端", toast());
        installPlatformApp();
        tap(home, "main_fanli_text1");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Util.ACTION_PLATFORM, intent.getAction());
        // With the app present, the rebate application goes to it as actionId 6.
        assertEquals(6, intent.getIntExtra("actionId", 0));
    }

    @Test
    public void activityAndGuidesOpenAWebPanelThatClosesAlone() {
        View home = openHomePage();
        // The activity row opens a web panel at the post's detail address.
        tap(home, "mian_re_huodong");
        assertWeb("活动详情", server.url() + "appview/Post/detail?id=301");
        tap(null, "iv_cancel");
        // iv_cancel closes the panel after a delay and leaves the home page up.
        wait(600);
        assertNull(find(null, "wv_content"));
        assertNotNull(homePage());

        tap(home, "main_li_2");
        assertWeb("资讯攻略", server.url() + "appview/Post/detail?id=201");
    }

    @Test
    public void activityRowWaitsForTheMainData() {
        // With the server down the main data never arrives, so tapping the activity row must open
        // no window.
        server.stop();
        View home = openHomePage();
        int shown = windows().size();
        tap(home, "mian_re_huodong");
        assertEquals(shown, windows().size());
    }

    /**
     * Fills name and ID in the open real-name form and submits.
     */
    private void fillIdentity(String name, String id) {
        type(null, "et_username", name);
        type(null, "et_identify", id);
        tap(null, "btn_in");
    }

    private void type(View root, String id, String text) {
        ((EditText) find(root, id)).setText(text);
    }

    /**
     * Looks up the resource name of the image a view was created from, via Robolectric's shadow.
     */
    private String drawableName(ImageView view) {
        return game.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
