/*
 * Builds a panel that lists the user's trumpet accounts and lets each nickname be changed.
 * getInstance creates a new instance, and its constructor inflates the layout, loads the enter and
 * exit animations, plays the enter animation, wires the close button and starts a background fetch
 * that fills the list. Static fields hold the latest instance and its root view, so each
 * getInstance call replaces them. Closing plays the exit animation, then reports false through
 * HamePageMessage after 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.ChangeTrumpetName;
import com.valnonor.sdk.domain.FloatTrumpetResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowTrumpet implements View.OnClickListener {
    /**
     * Root view of the most recently built panel; it is static, so a new construction overwrites
     * it and getInstance returns it.
     */
    private static LinearLayout containerView = null;
    private static WindowTrumpet windowTrumpet;
    private LayoutInflater inflater;
    private Context mContext;
    private static WindowManager.LayoutParams wmParams;
    private static WindowManager mWindowManager;
    private Handler handler = new Handler();
    private Animation an_in, an_out;
    private ImageView close;
    private LinearLayout sum_lin;
    private HamePageMessage hamePageMessage;
    private ListView trumpet_list;
    private ListAdapter adapter;
    /**
     * Rows shown by ListAdapter; the fetch appends to this list and the rename callback edits
     * entries in place.
     */
    private List<FloatTrumpetResult.CBean> datas = new ArrayList<>();

    /**
     * One-method callback that hands a string back to the panel; here it carries the new nickname
     * from the rename dialog.
     */
    public interface sendMessage {
        void send(String data);
    }

    /**
     * containerView must be inflated first because sumli, the close lookup and init all search
     * inside it, and initanimation must run before sumli because sumli plays an_in.
     */
    WindowTrumpet(Context context, HamePageMessage hamePageMessage) {
        this.mContext = context;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_trumpet"), null);
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        init();
    }

    /**
     * Both branches end by constructing a new instance whose constructor sets containerView, so
     * every call returns a freshly inflated layout with its own list fetch.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowTrumpet = new WindowTrumpet(context, hamePageMessage);
        } else {
            windowTrumpet = null;
            containerView = null;
            windowTrumpet = new WindowTrumpet(context, hamePageMessage);
        }
        return containerView;
    }

    /**
     * Attaches the adapter while datas is still empty, so the list first shows zero rows and fills
     * in when getdata finishes.
     */
    public void init() {
        trumpet_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_list"));
        adapter = new ListAdapter();
        trumpet_list.setAdapter(adapter);
        getdata();
    }

    /**
     * The list is fetched in doInBackground, away from the UI thread, and onPostExecute runs on
     * the UI thread, where touching datas and the adapter is allowed.
     */
    private void getdata() {
        new AsyncTask<Void, Void, FloatTrumpetResult>() {

            @Override
            protected FloatTrumpetResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).GetTrumpetList();
            }

            @Override
            protected void onPostExecute(FloatTrumpetResult floatTrumpetResult) {
                super.onPostExecute(floatTrumpetResult);
                // A null result, a status other than "1", or a null or empty list leaves the rows
                // unchanged; otherwise the items are appended and the ListView is told to redraw.
                if (floatTrumpetResult == null) return;
                if (floatTrumpetResult.getA().equals("1") && floatTrumpetResult.getC() != null) {
                    if (floatTrumpetResult.getC().size() > 0) {
                        datas.addAll(floatTrumpetResult.getC());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    /**
     * WindowHomePage.bottom picks between two enter/exit animation pairs; fill-after keeps each
     * view in its final animated state once the animation ends.
     */
    private void initanimation() {
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            // Disabling the button first stops repeated taps from queuing more exit animations and
            // more delayed messages.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            // Reporting is delayed 500 ms after the exit animation starts, so the panel is not
            // torn down the instant it begins to slide out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
    }

    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position itself is used.
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled row views are reused and only inflated when the ListView has none to give.
            if (view == null) {
                view = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "trumpet_item"), null);
            }
            TextView trumpet_name = view.findViewById(MResource.getIdByName(mContext, "id", "trumpet_name"));
            TextView trumpet_now = view.findViewById(MResource.getIdByName(mContext, "id", "trumpet_now"));
            ImageView change_nickname = view.findViewById(MResource.getIdByName(mContext, "id", "change_nickname"));
            trumpet_name.setText(datas.get(i).getNickname());
            // The "current" marker shows only on the row whose username equals the service's
            // stored trumpetusername; for example, a row "u2" while trumpetusername is "u2" is
            // marked and every other row hides it.
            if (datas.get(i).getUsername().equals(ValnonorSDKAppService.userinfo.trumpetusername)) {
                trumpet_now.setVisibility(View.VISIBLE);
            } else {
                trumpet_now.setVisibility(View.GONE);
            }
            change_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the row's username and a callback that writes the new
                    // nickname into both the data item and this row's TextView, so no full refresh
                    // is needed.
                    ChangeTrumpetName changeTrumpetName = new ChangeTrumpetName(mContext, new sendMessage() {
                        @Override
                        public void send(String data) {
                            datas.get(i).setNickname(data);
                            trumpet_name.setText(data);
                        }
                    },datas.get(i).getUsername());
                    changeTrumpetName.show();
                    // Cancelling by outside touch or back is turned off, so the dialog closes only
                    // through its own controls.
                    changeTrumpetName.setCanceledOnTouchOutside(false);
                    changeTrumpetName.setCancelable(false);
                    changeTrumpetName.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  //让对话框可获取焦点并弹出输入法
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            });
            return view;
        }
    }
}
