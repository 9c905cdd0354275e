/*
 * Builds the account home panel as its own window on top of the game, and keeps a stack of
 * sub-page windows opened from it. The constructor adds the container window first, using layout
 * params chosen by screen orientation. It then binds the views and starts two AsyncTasks whose
 * onPostExecute callbacks fill the account section and the guide rows. Each sub-page is added with
 * the same params and pushed onto ViewData; its callback pops the topmost entry. Closing the page
 * removes every stacked window before the container. The window manager, container, params and
 * latest instance are static, so the code assumes a single live panel at a time.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.ChangePasswordDialog;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.TipsDialog;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the shared click listener for most panel views. onClick compares the clicked view
 * against each bound view in turn.
 */
public class WindowHomePage implements OnClickListener {
    private Context mContext;
    /**
     * Static so that the static helpers addView, remove and GoneViewshowFloat can add and remove
     * windows without holding an instance.
     */
    private static WindowManager mWindowManager;
    private LayoutInflater inflater;
    /**
     * Root window of the panel, added in initWindow. Both close paths remove it only after all
     * stacked sub-pages are gone.
     */
    private static LinearLayout containerView;
    private ImageView back;
    /**
     * Overwritten by every getInstance call and set to null after teardown. The static helpers
     * dereference it, so they need a page that is still open.
     */
    public static WindowHomePage instance;
    /**
     * Stack of sub-page windows laid over the panel. The last element is always the one shown on
     * top, and every sub-page close callback removes exactly that element.
     */
    private List<LinearLayout> ViewData = new ArrayList<>();
    /**
     * A Handler created with no arguments binds to the looper of the thread that builds the page.
     * It is used to delay window removal until the exit animation has had time to play.
     */
    private Handler handler = new Handler();
    private RelativeLayout sum_lin;
    private Animation an_in;
    private Animation an_out;
    private RelativeLayout valnonor_re2, valnonor_re3, valnonor_re4, valnonor_re5;
    private TextView main_user, switch_text, main_ttb;
    private ImageView main_coin, main_renzheng, float_open_close, quick_open_close;
    private MainfragmentResult datas;
    /**
     * Static so that the static GoneViewshowFloat can tell the caller's listener, with false, that
     * the panel has gone.
     */
    private static HamePageMessage hamePageMessage;
    /**
     * True while the rebate text is expanded to 100 lines; false while it is collapsed to 4.
     */
    private boolean fanliopen = false;
    LinearLayout ll_lhb;
    private TextView tv_lhb, btn_lhb;
    /**
     * Orientation read once in initWindow. initview and init both branch on it, so it must be set
     * before they run.
     */
    private int ori;
    private TextView copy_user;
    /**
     * Set from the loaded main data when the mobile field equals "1". It gates the password-change
     * dialog.
     */
    private boolean bandPhone = false;
    private ImageView show_direction;
    /**
     * isleft records which edge the landscape panel is docked to. bottom records whether the
     * portrait, bottom-anchored layout was chosen.
     */
    public static boolean isleft = true, bottom = true;
    /**
     * One params object is shared by the container and every sub-page window. Sub-pages added
     * after a side switch therefore get the switched gravity too.
     */
    private static WindowManager.LayoutParams wmParams;
    /**
     * Static so the verified state outlives a single panel instance. Once it is true, the identity
     * window is no longer opened.
     */
    public static boolean isreal = false;
    private TextView id_card_text;

    /**
     * initWindow must run before initview, because initview reads ori and containerView, which
     * initWindow sets.
     */
    WindowHomePage(Context context, HamePageMessage hpm) {
        hamePageMessage = hpm;
        mContext = context;
        initWindow();
        initview();
    }

    /**
     * Always builds and attaches a fresh panel rather than reusing one; any earlier instance
     * reference is replaced.
     */
    public static WindowHomePage getInstance(Context mContext, HamePageMessage hpm) {
        instance = new WindowHomePage(mContext, hpm);
        return instance;
    }

    /**
     * Removes the sub-pages in the order they were pushed, then the container. Unlike
     * GoneViewshowFloat, it does not notify the listener.
     */
    public void GoneView() {
        for (int i = 0; i < ViewData.size(); i++) {
            mWindowManager.removeView(ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        instance = null;
    }

    /**
     * Runs from the back button's delayed task. It tears down the same windows as GoneView, then
     * reports false to the listener passed at creation.
     */
    public static void GoneViewshowFloat() {// 主页点返回时
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }

        mWindowManager.removeView(containerView);
        hamePageMessage.sendMessage(false);
        instance = null;
    }

    /**
     * Sizes the panel by orientation. On a 2400x1080 landscape display it is 120 + 2400/2 = 1320
     * px wide, full height, and pinned top-left. On a 1080x2400 portrait display it is 3*2400/4 =
     * 1800 px tall, full width, and anchored to the bottom. For any other orientation value,
     * gravity and size keep the defaults of a new LayoutParams.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches that fall outside the panel reach the windows behind
        // it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();
        mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            isleft = true;
            wmParams.width = 120 + width / 2;
            wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            bottom = false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            wmParams.gravity = Gravity.BOTTOM;
            // The multiplication is done before the integer division: a height of 2401 gives
            // 7203/4 = 1800.
            wmParams.height = 3 * height / 4;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            bottom = true;
        }
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout id is looked up by name at runtime through MResource rather than through
        // generated R constants, and the same is done for every id, drawable and anim below.
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext,
                "layout", "home_page"), null);
        // The container is attached before any views are bound, so the panel is on screen while
        // initview runs.
        mWindowManager.addView(containerView, wmParams);
    }

    /**
     * Loads the enter and exit animations for the current orientation, binds the header views and
     * close controls, then hands over to init and the two data loads.
     */
    private void initview() {
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            an_in = AnimationUtils.loadAnimation(mContext,
                    MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext,
                    MResource.getIdByName(mContext, "anim", "homepage_out"));
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            an_in = AnimationUtils.loadAnimation(mContext,
                    MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext,
                    MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        // Fill-after keeps each animation's final frame applied, so the panel stays where the
        // animation leaves it.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);

        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);

        sum_lin = containerView.findViewById(MResource.getIdByName(mContext,
                "id", "sum_lin"));
        // Attaching the enter animation and making the view visible starts the slide-in.
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
        back = containerView.findViewById(MResource.getIdByName(
                mContext, "id", "back"));

        // The close button goes through the back button's handler so that both controls share one
        // exit path. The clickable check skips it once back has disabled itself during an exit.
        containerView.findViewById(MResource.getIdByName(mContext, "id", "close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back.isClickable()) { // not while the page is already closing
                    back.performClick();
                }
            }
        });
        containerView.findViewById(MResource.getIdByName(mContext, "id", "agreement")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FloatWebActivity.class);

                intent.putExtra("title", "用户隐私协议");
                intent.putExtra("url", UConstants.BASE_URL + "sdkapicoupon/Agreement/xieyi");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        // Disabling back first stops a second tap from queuing another teardown. The exit
        // animation then runs, and the windows are removed 500 ms later.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back.setClickable(false);
                sum_lin.setAnimation(an_out);
                sum_lin.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The static variant is called here so that the listener hears false once
                        // the windows are gone.
                        WindowHomePage.GoneViewshowFloat();
                    }
                }, 500);
            }
        });
        btn_lhb = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_lhb"));
        tv_lhb = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_lhb"));
        ll_lhb = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_lhb"));
        main_user = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_user"));
        valnonor_re2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "valnonor_re2"));
        valnonor_re3 = containerView.findViewById(MResource.getIdByName(mContext, "id", "valnonor_re3"));
        valnonor_re4 = containerView.findViewById(MResource.getIdByName(mContext, "id", "valnonor_re4"));
        valnonor_re5 = containerView.findViewById(MResource.getIdByName(mContext, "id", "valnonor_re5"));
        valnonor_re2.setOnClickListener(this);
        valnonor_re3.setOnClickListener(this);
        valnonor_re4.setOnClickListener(this);
        valnonor_re5.setOnClickListener(this);

        btn_lhb.setOnClickListener(this);
        // Data loading starts only after init has bound the views that the onPostExecute callbacks
        // write to.
        init();
        getMainDatas();
        getgonglue();
    }


    private TextView main_gonglue1, main_gonglue2, main_gonglue3, main_li1_tag, main_li2_tag, main_li3_tag, main_fanli,
            main_fanli_text1, main_fanli_button, main_activity, main_gonglue_more;
    private ImageView iv_bg, main_jiantou;
    private LinearLayout main_li_1, main_li_2, main_li_3, message_lin, trumpet_lin, change_password_lin;
    /**
     * Guide entries from getgonglue. onClick reads entries 0 to 2 when the matching row is tapped.
     */
    private List<GongLueResult.ListsBean> gongluedata;
    private RelativeLayout main_djq_more, mian_re_huodong;

    /**
     * Binds the remaining views, wires their listeners, and sets up the float, quick-login and
     * real-name toggles.
     */
    public void init() {
        main_gonglue1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_gonglue1"));
        main_gonglue2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_gonglue2"));
        main_gonglue3 = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_gonglue3"));
        main_li1_tag = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_li1_tag"));
        main_li2_tag = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_li2_tag"));
        main_li3_tag = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_li3_tag"));


        main_li_1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_li_1"));
        main_li_2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_li_2"));
        main_li_3 = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_li_3"));
        // Each guide row is routed to onClick, which opens the URL of the entry with the same
        // index.
        main_li_1.setOnClickListener(this);
        main_li_2.setOnClickListener(this);
        main_li_3.setOnClickListener(this);

        main_jiantou = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "main_jiantou"));

        main_fanli_button = containerView.findViewById(MResource.getIdByName(mContext, "id",
                "main_fanli_button"));
        main_fanli_button.setOnClickListener(this);

        main_fanli_text1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_fanli_text1"));
        main_fanli_text1.setOnClickListener(this);
        main_fanli = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_fanli"));
        main_activity = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_activity"));
        iv_bg = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "iv_bg"));
        switch_text = containerView.findViewById(MResource.getIdByName(
                mContext, "id", "switch_text"));
        switch_text.setOnClickListener(this);
        copy_user = containerView.findViewById(MResource.getIdByName(
                mContext, "id", "copy_user"));
        copy_user.setOnClickListener(this);

        mian_re_huodong = containerView.findViewById(MResource.getIdByName(mContext, "id", "mian_re_huodong"));
        mian_re_huodong.setOnClickListener(this);
        main_gonglue_more = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_gonglue_more"));
        main_gonglue_more.setOnClickListener(this);
        main_djq_more = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_djq_more"));
        main_djq_more.setOnClickListener(this);
        message_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "message_lin"));
        message_lin.setOnClickListener(this);
        trumpet_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_lin"));
        trumpet_lin.setOnClickListener(this);
        change_password_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "change_password_lin"));
        change_password_lin.setOnClickListener(this);

        show_direction = containerView.findViewById(MResource.getIdByName(mContext, "id", "show_direction"));
        // The side-switch row is shown only in landscape, since only that layout is docked to a
        // side.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_show_direction")).setVisibility(View.VISIBLE);
        }
        // Flips the gravity between top-left and top-right and reapplies it to the container with
        // updateViewLayout. The icon changes to match the new side.
        show_direction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isleft) {
                    isleft = false;
                    wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    mWindowManager.updateViewLayout(containerView, wmParams);
                    show_direction.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_close"));
                } else {
                    isleft = true;
                    wmParams.gravity = Gravity.LEFT | Gravity.TOP;
                    mWindowManager.updateViewLayout(containerView, wmParams);
                    show_direction.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_open"));
                }
            }
        });

        float_open_close = containerView.findViewById(MResource.getIdByName(mContext, "id", "float_open_close"));
        // Turning the float window off needs confirmation through TipsDialog, whose sure() updates
        // the flag and icon and closes the float. Turning it back on takes effect at once. This
        // flag is only held in memory, while the quick-login flag below is also written to
        // preferences.
        float_open_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ValnonorSDKAppService.isopenfloat) {
                    TipsDialog tipsDialog = new TipsDialog(mContext, new TipsLinener() {
                        @Override
                        public void sure() {
                            ValnonorSDKAppService.isopenfloat = false;
                            float_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_close"));
                            FloatViewImpl.CloseFloat();
                        }
                    });
                    tipsDialog.show();
                    // The flags are cleared after show(), once the dialog window exists, so the
                    // dialog can take focus and keyboard input.
                    tipsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    tipsDialog.setCancelable(false);
                    tipsDialog.setCanceledOnTouchOutside(false);
                } else {
                    ValnonorSDKAppService.isopenfloat = true;
                    float_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_open"));
                }
            }
        });

        // The icon starts from the current quick-login flag, so it matches the state stored by
        // earlier toggles.
        quick_open_close = containerView.findViewById(MResource.getIdByName(mContext, "id", "quick_open_close"));
        if (ValnonorSDKAppService.isQuickLogin) {
            quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_open"));
        } else {
            quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_close"));
        }
        // Flips the quick-login flag and stores it under "isquicklogin" in the private
        // "user_setting" preferences. commit() writes synchronously before the click returns.
        quick_open_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences
                        ("user_setting", Context.MODE_PRIVATE).edit();
                if (ValnonorSDKAppService.isQuickLogin) {
                    ValnonorSDKAppService.isQuickLogin = false;
                    quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_close"));
                } else {
                    ValnonorSDKAppService.isQuickLogin = true;
                    quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_open"));
                }
                editor.putBoolean("isquicklogin", ValnonorSDKAppService.isQuickLogin);
                editor.commit();
            }

        });

        main_user = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_user"));
        main_coin = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_coin"));
        main_ttb = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_ttb"));
        main_ttb.setOnClickListener(this);
        main_coin.setOnClickListener(this);


        main_renzheng = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_renzheng"));
        // Opens the identity window only while the account is unverified. Its callback updates the
        // icon, label and static flag only when it reports true, but it pops the top window in
        // every case.
        main_renzheng.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isreal) {
                    ViewData.add(WindowIdentify.getInstance(mContext, new HamePageMessage() {
                        @Override
                        public void sendMessage(boolean isreal) {
                            if (isreal) {
                                main_renzheng.setImageResource(MResource.getIdByName(mContext, "drawable", "main_authentication_img2"));
                                id_card_text.setText("已绑定");
                                WindowHomePage.isreal = true;
                            }
                            mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                            ViewData.remove(ViewData.size() - 1);
                        }
                    }));
                    // The new window is the last list element, so it is added using the
                    // just-pushed entry and the shared params.
                    mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
                }
            }
        });

        // The real-name row behaves exactly like the verification icon above.
        containerView.findViewById(MResource.getIdByName(mContext, "id", "real_name_lin")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isreal) {
                    ViewData.add(WindowIdentify.getInstance(mContext, new HamePageMessage() {
                        @Override
                        public void sendMessage(boolean isreal) {
                            if (isreal) {
                                main_renzheng.setImageResource(MResource.getIdByName(mContext, "drawable", "main_authentication_img2"));
                                id_card_text.setText("已绑定");
                                WindowHomePage.isreal = true;
                            }
                            mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                            ViewData.remove(ViewData.size() - 1);
                        }
                    }));
                    mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
                }
            }
        });

        // The identity callbacks use id_card_text only when they fire after a tap, by which point
        // this assignment has run.
        id_card_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "id_card_text"));
        // Created here because getgonglue, called after init, appends into this list.
        gongluedata = new ArrayList<>();
    }


    /**
     * Lets code outside this page push a window onto the panel's stack. It needs a live instance,
     * since instance is dereferenced.
     */
    public static void addView(LinearLayout view) {
        instance.ViewData.add(view);
        mWindowManager.addView(view, wmParams);
    }

    /**
     * Pops and detaches the topmost stacked window. The stack must not be empty: with no entries,
     * get(-1) throws IndexOutOfBoundsException.
     */
    public static void remove() {
        mWindowManager.removeView(instance.ViewData.get(instance.ViewData.size() - 1));
        instance.ViewData.remove(instance.ViewData.size() - 1);
    }

    /**
     * Fetches the account summary on a background thread; any exception there yields null.
     * onPostExecute runs on the UI thread and ignores a null result or one whose code is not "1".
     * It is called again after a successful coin claim and when the platform-coin window closes,
     * which refreshes the figures.
     */
    public void getMainDatas() {
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(mContext).GetMainDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);
                if (mContext == null || result == null) return;
                if (result.getA().equals("1")) {
                    datas = result;
                    main_user.setText("玩家" + result.getC().getUinfo().getNicename());
                    // The avatar is loaded into main_coin only when the avatar string is not
                    // empty.
                    if (!datas.getC().getUinfo().getAvatar().equals("")) {
                        Util.loadImage(datas.getC().getUinfo().getAvatar(), main_coin, 1);
                    }
                    main_ttb.setText("平台币 ：" + datas.getC().getUinfo().getMoney() + "个 去充值>");

                    main_fanli.setText(datas.getC().getGinfo().getFanli());

                    // The "see all" button is hidden when the rebate text has fewer than 4 lines,
                    // so there is nothing to expand.
                    if (main_fanli.getLineCount() < 4) {
                        main_fanli_button.setVisibility(View.GONE);
                    }

                    if (datas.getC().getUinfo().getId_card().equals("1")) {
                        main_renzheng.setImageResource(MResource.getIdByName(mContext, "drawable", "main_authentication_img2"));
                        isreal = true;
                        id_card_text.setText("已绑定");
                    }

                    // A mobile value of "1" marks a bound phone, which the password-change click
                    // requires.
                    bandPhone = datas.getC().getUinfo().getMobile().equals("1");

                    main_activity.setText(datas.getC().getPost().getT_desc());

                    // A coin balance of 0 hides the whole row. An lhb_get of 0 labels the button
                    // "领取"; any other value labels it "已领取".
                    ll_lhb.setVisibility(datas.getC().getGinfo().getLhb() == 0 ? View.GONE : View.VISIBLE);
                    tv_lhb.setText("乐游币：" + datas.getC().getGinfo().getLhb());
                    btn_lhb.setText(datas.getC().getGinfo().getLhb_get() == 0 ? "领取" : "已领取");
                }
            }
        }.execute();
    }

    /**
     * Loads guide entries on a background thread, with null on failure, and fills up to three
     * rows. Rows with no entry keep their layout visibility.
     */
    public void getgonglue() {
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(mContext).GetGonglueDatas("3", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GongLueResult result) {
                super.onPostExecute(result);
                if (mContext == null || result == null) return;
                // The entries are appended, so the list grows if this method runs more than once.
                gongluedata.addAll(result.getLists());
                // The count is clamped to 3. With 5 entries, size is 3 and all three rows are
                // filled. With 2 entries, the switch enters at case 2, falls through to case 1,
                // and fills rows 2 and 1 only.
                int size = gongluedata.size() >= 3 ? 3 : gongluedata.size();
                // cases fall through so that every shown entry is filled in
                switch (size) {
                    case 3:
                        // A tag of "活动" gets the red background and "新闻" gets the blue one; any
                        // other tag keeps the layout's background.
                        if (result.getLists().get(2).getTag().equals("活动")) {
                            main_li3_tag.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "valnonor_red_bg"));
                        } else if (result.getLists().get(2).getTag().equals("新闻")) {
                            main_li3_tag.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "valnonor_blue"));
                        }
                        main_gonglue3.setText(result.getLists().get(2).getPost_title());
                        main_li3_tag.setText(result.getLists().get(2).getTag());
                        main_li_3.setVisibility(View.VISIBLE);
                    case 2:
                        if (result.getLists().get(1).getTag().equals("活动")) {
                            main_li2_tag.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "valnonor_red_bg"));
                        } else if (result.getLists().get(1).getTag().equals("新闻")) {
                            main_li2_tag.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "valnonor_blue"));
                        }
                        main_li2_tag.setText(result.getLists().get(1).getTag());
                        main_gonglue2.setText(result.getLists().get(1).getPost_title());
                        main_li_2.setVisibility(View.VISIBLE);
                    case 1:
                        if (result.getLists().get(0).getTag().equals("活动")) {
                            main_li1_tag.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "valnonor_red_bg"));
                        } else if (result.getLists().get(0).getTag().equals("新闻")) {
                            main_li1_tag.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "valnonor_blue"));
                        }
                        main_gonglue1.setText(result.getLists().get(0).getPost_title());
                        main_li1_tag.setText(result.getLists().get(0).getTag());
                        main_li_1.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Independent if blocks test the clicked view against each bound view. Most branches push a
     * window from a getInstance factory whose callback pops the top entry, then add it with the
     * shared params.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == main_li_1.getId()) {
            // Opens the first guide entry's URL in a web window titled "资讯攻略". The row is only
            // made visible after that entry has loaded.
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }, gongluedata.get(0).getUrl(), "资讯攻略"));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == main_li_2.getId()) {
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }, gongluedata.get(1).getUrl(), "资讯攻略"));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == main_li_3.getId()) {
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }, gongluedata.get(2).getUrl(), "资讯攻略"));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        // Opens the service window as a new sub-page. Its callback removes it from the stack like
        // the other sub-pages.
        if (v.getId() == valnonor_re2.getId()) {
            ViewData.add(WindowServer.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        // Collapses to 4 lines when the text is expanded or shorter than 4 lines, and otherwise
        // expands. For example, if fanliopen is false and the text has 6 lines, the first tap sets
        // 100 lines and the label "收起". The next tap finds fanliopen true and collapses the text.
        if (v.getId() == main_fanli_button.getId()) {
            if (fanliopen || main_fanli.getLineCount() < 4) {
                main_fanli.setMaxLines(4);
                fanliopen = false;
                main_fanli_button.setText("查看所有福利");
                main_jiantou.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_jiantou_button"));

            } else {
                main_fanli.setMaxLines(100);
                fanliopen = true;
                main_fanli_button.setText("收起");
                main_jiantou.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_jiantou_top"));
            }
        }
        // Shows the password dialog only when a phone is bound; otherwise it shows a toast. The
        // focus flags are cleared after show(), as for the tips dialog.
        if (v.getId() == change_password_lin.getId()) {
            if (bandPhone) {
                ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(mContext);
                changePasswordDialog.show();
                changePasswordDialog.setCanceledOnTouchOutside(false);
                changePasswordDialog.setCancelable(false);
                changePasswordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                Toast.makeText(mContext, "未绑定手机无法修改密码", Toast.LENGTH_SHORT).show();
            }
        }
        // Copies the logged-in username to the clipboard as plain text with the label "text".
        if (v.getId() == copy_user.getId()) {
            ClipboardManager cmb = (ClipboardManager)
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", ValnonorSDKAppService.userinfo.username));
            Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
        }
        if (v.getId() == valnonor_re3.getId()) {
            ViewData.add(WindowWelfare.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == valnonor_re4.getId()) {
            ViewData.add(WindowDeal.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == valnonor_re5.getId()) {
            ViewData.add(WindowKeFu.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == main_gonglue_more.getId()) {
            ViewData.add(WindowGongLue.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == main_djq_more.getId()) {
            ViewData.add(WindowCoupon.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == trumpet_lin.getId()) {
            ViewData.add(WindowTrumpet.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == message_lin.getId()) {
            ViewData.add(WindowMessage.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        // Switching accounts notifies the logout listener once, with the username, and then clears
        // it so it cannot fire again. It then updates the login flags and hides the float window.
        if (v.getId() == switch_text.getId()) {
            if (FloatViewImpl.logoutlistener != null) {
                LogoutcallBack logoutcallBack = new LogoutcallBack();
                logoutcallBack.username = ValnonorSDKAppService.userinfo.username;
                FloatViewImpl.logoutlistener.logoutSuccess(logoutcallBack);
                FloatViewImpl.logoutlistener = null;
            }
            ValnonorSDKAppService.isCloseQuick = true;
            ValnonorSDKAppService.isLogin = false;

            FloatViewImpl.hidFloat();
        }
        // The activity URL comes from the loaded post data, so this tap does nothing until
        // getMainDatas has succeeded.
        if (v.getId() == mian_re_huodong.getId() && datas != null) { // once the main data has loaded
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isgone) {
                    mWindowManager.removeView(ViewData.get(ViewData.size() - 1));
                    ViewData.remove(ViewData.size() - 1);
                }
            }, datas.getC().getPost().getUrl(), "活动详情"));
            mWindowManager.addView(ViewData.get(ViewData.size() - 1), wmParams);
        }
        if (v.getId() == main_fanli_text1.getId()) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionId", 6);
            // Passes a bundle with actionId 6 to Util.sendmessage.
            Util.sendmessage(mContext, bundle);
        }
        // Opens the personal centre in FloatWebActivity with a signed URL. FLAG_ACTIVITY_NEW_TASK
        // is needed because the activity may be started from a context that is not an Activity.
        if (v.getId() == main_coin.getId()) {
            Intent intent = new Intent(mContext, FloatWebActivity.class);
            intent.putExtra("url", url(UConstants.BASE_URL + "appview/User/sdkuser"));
            intent.putExtra("title", "个人中心");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        // This branch matches by object reference rather than by view id.
        if (v == btn_lhb) {
            // 领取
            GetDataImpl.getInstance(mContext).getLhb(new ValnonorCallback<ABCResult>() {
                @Override
                public void onSuccess(ABCResult result) {
                    // The server message is shown whether or not the claim succeeded; only a code
                    // of "1" triggers a reload.
                    Toast.makeText(mContext,result.getB(),Toast.LENGTH_SHORT).show();
                    if ("1".equals(result.getA())){
                        // 刷新数据
                        getMainDatas();
                    }
                }

                @Override
                public void onFail(Exception e) {
                    // Any failure in the claim request shows a generic toast and logs the
                    // exception message.
                    Toast.makeText(mContext,"领取异常，请稍后再试",Toast.LENGTH_SHORT).show();

                    Logger.msg(e.getLocalizedMessage());
                }
            });
        }
        if (v==main_ttb){
            // When the platform-coin window is dismissed, the main data is reloaded so the balance
            // shown here is updated.
            PtbWindow window = new PtbWindow(mContext);
            window.setDismissListener(new BaseWindow.DismissListener() {
                @Override
                public void OnDismiss() {
                    getMainDatas();
                }
            });
        }
    }

    /**
     * Confirmation callback handed to TipsDialog; sure() runs when the user confirms.
     */
    public interface TipsLinener {
        public void sure();
    }

    /**
     * Assigned in initWindow and read there only to get the orientation.
     */
    private Configuration mConfiguration;

    /**
     * Appends gameid, username, logintime and sign as query parameters. sign is the MD5 of
     * "username=…&appkey=…&logintime=…". Because a "?" is appended, the URL passed in must not
     * already carry a query string.
     */
    public String url(String url) {
        String logintime = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits turns epoch milliseconds into seconds, so 1234567890123
        // becomes "1234567890". The same value goes into both the signed string and the query.
        logintime = logintime.substring(0, logintime.length() - 3);
        String url_sign = "username=" + ValnonorSDKAppService.userinfo.username + "&appkey=APP_KEY_PLACEHOLDER&logintime=" + logintime;
        String sign = Md5Util.md5(url_sign);
        String urlout = url + "?gameid=" + ValnonorSDKAppService.gameid + "&username=" + ValnonorSDKAppService.userinfo.username + "&logintime=" + logintime + "&sign=" + sign;
        return urlout;
    }
}
