/*
 * Builds a real-name verification panel with name and ID-number fields and a submit button,
 * inflated from a layout resource. The back button slides the panel out and, 500 ms later, reports
 * false to the HamePageMessage callback. Submitting checks that both fields are filled. It then
 * posts the user name, entered name, game id and entered number through GetDataImpl on an
 * AsyncTask. On success the panel slides out and reports true; on failure the button is enabled
 * again for another try. The static getInstance builds a fresh panel on every call and returns its
 * root view.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
class WindowIdentify implements View.OnClickListener {
    /**
     * Holds the instance last built by getInstance. Together with the static containerView it
     * means only the newest identify panel is kept.
     */
    private static WindowIdentify windowIdentify;
    private Context mContext;
    private Handler handler = new Handler();
    private ImageView back;
    private HamePageMessage hamePageMessage;
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private Animation an_in, an_out;
    private LinearLayout sum_lin;
    private Button btn_in;
    private EditText et_name, et_identify;
    // 认证类别
    private int type = 1;

    /**
     * sumli, the back lookup and init all search inside containerView, so the inflation must come
     * first. Inflating with a null parent returns the root unattached, for the caller to add.
     */
    WindowIdentify(Context context, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_identify"), null);
        initanimation();
        sumli();
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    @Override
    public void onClick(View v) {
        // Disabling back at once stops a second tap from queuing another callback. The panel is
        // hidden with an_out, and the caller hears false 500 ms after the exit animation starts.
        if (v.getId() == back.getId()) {
            back.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
        // Both checks run on each click, but only back and btn_in use this listener. The submit
        // button stays disabled for the whole attempt and is re-enabled on each path that ends
        // without success.
        if (v.getId() == btn_in.getId()) {
            btn_in.setClickable(false);
            // Only a completely empty field is rejected; a field holding only spaces passes and is
            // sent as typed.
            if (et_name.getText().toString().equals("")) {
                Toast.makeText(mContext, "请填写真实姓名", Toast.LENGTH_LONG).show();
                btn_in.setClickable(true);
                return;
            }
            if (et_identify.getText().toString().equals("")) {
                Toast.makeText(mContext, "请填写身份证号", Toast.LENGTH_LONG).show();
                btn_in.setClickable(true);
                return;
            }

            new AsyncTask<Void, Void, ResultCode>() {

                @Override
                protected ResultCode doInBackground(Void... params) {
                    // Keys sent: i is the signed-in username, r the entered name, g the game id
                    // and id the entered number. A JSONException is only printed, and the request
                    // still goes out with whatever keys were already put.
                    JSONObject jsonItem = new JSONObject();

                    try {
                        jsonItem.put("i", ValnonorSDKAppService.userinfo.username);
                        jsonItem.put("r", et_name.getText().toString());
                        jsonItem.put("g", ValnonorSDKAppService.gameid);
                        jsonItem.put("id", et_identify.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return GetDataImpl.getInstance(mContext).identify(jsonItem.toString());
                }

                @Override
                protected void onPostExecute(ResultCode resultCode) {
                    super.onPostExecute(resultCode);
                    // Only a code of 1 counts as success. Any other code shows the server's data
                    // text, labels the button as failed and lets the user submit again.
                    if (resultCode.code == 1) {
                        Toast.makeText(mContext, resultCode.data, Toast.LENGTH_SHORT).show();
                        btn_in.setText("认证成功");
                        // After success the button stays disabled, and true is reported 500 ms
                        // after the exit animation starts, so the caller can move on.
                        btn_in.setClickable(false);
                        sum_lin.setAnimation(an_out);
                        sum_lin.setVisibility(View.INVISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hamePageMessage.sendMessage(true);
                            }
                        }, 500);
                    } else {
                        Toast.makeText(mContext, resultCode.data, Toast.LENGTH_SHORT).show();
                        btn_in.setText("认证失败");
                        btn_in.setClickable(true);
                    }
                }
            }.execute();

        }
    }

    /**
     * Both branches end the same way: a new WindowIdentify is built, and its constructor
     * overwrites the static containerView, which is returned. Any earlier panel and its typed text
     * are dropped, so each call gives an empty form.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowIdentify = new WindowIdentify(context, hamePageMessage);
        } else {
            windowIdentify = null;
            containerView = null;
            windowIdentify = new WindowIdentify(context, hamePageMessage);
        }
        return containerView;
    }

    private void init() {
        btn_in = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_in"));
        btn_in.setOnClickListener(this);
        et_name = containerView.findViewById(MResource.getIdByName(mContext, "id", "et_username"));
        et_identify = containerView.findViewById(MResource.getIdByName(mContext, "id", "et_identify"));
    }


    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
    }

    private void initanimation() {
        // When WindowHomePage.bottom is set, the second in/out animation pair is used; otherwise
        // the first pair is used.
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }

        // Fill-after keeps a view in its final animated state, so after an_out the panel stays at
        // its exit position instead of snapping back.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }
}
