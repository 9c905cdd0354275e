package com.valnonor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends SignedInGameTest {
    @After
    public void resetPayResult() {
        ValnonorSDKAppService.PayResult = 0;
    }

    /** Presets and a typed amount, an Alipay order opens its cashier, closing reloads the home page. */
    @Test
    public void buysPlatformCurrency() {
        View home = openHomePage();
        assertEquals("领取", text(home, "btn_lhb"));
        tap(home, "main_ttb");
        assertEquals("10", text(null, "tv_amount"));
        assertEquals("100", text(null, "tv_ptb"));
        tap(null, "tv2");
        assertEquals("500", text(null, "tv_ptb"));
        tap(null, "tv3");
        assertEquals("100", text(null, "tv_amount"));
        assertEquals("1000", text(null, "tv_ptb"));
        type("66");
        assertFalse(find(null, "tv3").isSelected());
        assertEquals("66", text(null, "tv_amount"));
        assertEquals("660", text(null, "tv_ptb"));

        tap(null, "tv_alipay");
        Intent cashier = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), cashier.getComponent().getClassName());
        assertTrue(cashier.getStringExtra("url").startsWith(server.url() + "pay/cashier?order="));

        GetDataImpl.getInstance(game).getLhb(new ValnonorCallback<ABCResult>() {
            public void onSuccess(ABCResult r) {
            }

            public void onFail(Exception e) {
            }
        });
        settle();
        tap(null, "iv_back");
        wait(400);
        assertNull(find(null, "tv_ptb"));
        assertEquals("已领取", text(home, "btn_lhb"));
    }

    /** Rules: an empty amount is refused with the server's message; a tap within a second does nothing. */
    @Test
    public void refusesEmptyAmountAndIgnoresSecondTapWithinASecond() throws Exception {
        tap(openHomePage(), "main_ttb");
        type("");
        tap(null, "tv_wechat");
        assertEquals("请输入充值金额", toast());
        type("30");
        int toasts = ShadowToast.shownToastCount();
        tap(null, "tv_wechat");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(game).getNextStartedActivity());
        // The guard reads the real clock (System.currentTimeMillis is not shadowed in SDK code).
        Thread.sleep(1000);
        tap(null, "tv_wechat");
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }

    /** The rocket runs, cancel shows after 2 s, rebate sends actionId 6, "arrived" once paid, cancel closes. */
    @Test
    public void paymentWaitDialog() throws Exception {
        installPlatformApp();
        ValnonorSDKAppService.PaySure = true;

        WaitConfirmationDialog dialog = new WaitConfirmationDialog(game);
        dialog.show();
        settle();
        View root = dialog.getWindow().getDecorView();
        assertTrue(((AnimationDrawable) find(root, "wait_rocketImage").getBackground()).isRunning());
        assertEquals(View.GONE, find(root, "wait_cancle_text").getVisibility());
        wait(2000);
        assertEquals(View.VISIBLE, find(root, "wait_cancle_text").getVisibility());

        tap(root, "wait_fanli_text");
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Util.ACTION_PLATFORM, sent.getAction());
        assertEquals(6, sent.getIntExtra("actionId", 0));

        ValnonorSDKAppService.PayResult = 1;
        assertTrue(arrives(root));
        assertEquals(View.INVISIBLE, find(root, "wait_rocketImage").getVisibility());

        tap(root, "wait_cancle_text");
        assertFalse(dialog.isShowing());
        assertFalse(ValnonorSDKAppService.PaySure);
    }

    /** Rule: polling keeps going through rounds where PayResult is not 1, and shows "arrived" once it is, shown again after a dismissal too. */
    @Test
    public void pollingKeepsGoingUntilPaid() throws Exception {
        WaitConfirmationDialog dialog = new WaitConfirmationDialog(game);
        dialog.show();
        dialog.dismiss();
        dialog.show();
        settle();
        View root = dialog.getWindow().getDecorView();
        ValnonorSDKAppService.PayResult = 2;
        // 500 ms + one 3 s round: two polls that see 2.
        assertFalse(arrives(root));
        ValnonorSDKAppService.PayResult = 1;
        assertTrue(arrives(root));
        dialog.dismiss();
    }

    private void type(String amount) {
        EditText et = find(null, "et");
        et.requestFocus();
        et.setText(amount);
        settle();
    }

    /** Waits up to 3.8 s of real time, in 100 ms steps, for the "arrived" text. */
    private boolean arrives(View root) throws InterruptedException {
        for (int i = 0; i < 38; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (find(root, "wait_daozhang_text").getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
