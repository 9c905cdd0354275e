package com.valnonor.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.MResource;

/**
 * The floating ball at the left edge of the game. Tapping it hides it and opens the home page;
 * the home page's back brings it again unless the float was switched off.
 */
public class FloatViewImpl {
    private static FloatViewImpl instance;
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private ImageView floatView;
    private boolean isShow = false;
    // Set by the game; WindowHomePage calls it once when the player switches account.
    public static LogoutListener logoutlistener;

    public interface LogoutListener {
        void logoutSuccess(LogoutcallBack callBack);
    }

    private FloatViewImpl(Context context) {
        mContext = context;
        // The quick-login switch saved on an earlier run.
        ValnonorSDKAppService.isQuickLogin = mContext.getSharedPreferences("user_setting", Context.MODE_PRIVATE)
                .getBoolean("isquicklogin", ValnonorSDKAppService.isQuickLogin);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = DimensionUtil.getHeight(mContext) / 3;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatView = new ImageView(mContext);
        floatView.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_float_ball"));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBall();
                WindowHomePage.getInstance(mContext, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean isgone) {
                        // Home page closed by its back: the ball comes back if still switched on.
                        ShowFloat();
                    }
                });
            }
        });
    }

    public static FloatViewImpl getInstance(Context context) {
        if (instance == null) {
            instance = new FloatViewImpl(context);
        }
        return instance;
    }

    public void ShowFloat() {
        if (!ValnonorSDKAppService.isLogin || !ValnonorSDKAppService.isopenfloat || isShow) return;
        mWindowManager.addView(floatView, wmParams);
        isShow = true;
    }

    private void removeBall() {
        if (isShow) {
            mWindowManager.removeView(floatView);
            isShow = false;
        }
    }

    /**
     * The float was switched off from the home page.
     */
    public static void CloseFloat() {
        if (instance != null) {
            instance.removeBall();
        }
    }

    /**
     * After switching account: the ball, the home page and its panels go, and the next sign-in
     * starts a new ball.
     */
    public static void hidFloat() {
        CloseFloat();
        if (WindowHomePage.instance != null) {
            WindowHomePage.instance.GoneView();
        }
        WindowHomePage.isreal = false;
        instance = null;
    }
}
