/*
 * Builds the coupon panel view and hands it to the caller. The view is held in a static field and
 * rebuilt on every getInstance call. The constructor inflates the layout and picks the in and out
 * animations from WindowHomePage.bottom. It then slides the panel in and calls init, which loads
 * the coupon list on an AsyncTask and fills an adapter backed by datas. Tapping a row claims that
 * coupon through ReceiveCouponOne and removes it from the list. Tapping close plays the out
 * animation and then sends false to the supplied HamePageMessage. Tapping my_coupon adds the
 * WindowMyCoupon view through WindowHomePage.addView.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */

public class WindowCoupon implements View.OnClickListener {
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;
    /**
     * Static, so every instance shares it and each construction replaces it with a freshly
     * inflated layout.
     */
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private Context mContext;
    private LinearLayout sum_lin;
    private ImageView close;
    private Animation an_in,an_out;
    private Handler handler = new Handler();
    private HamePageMessage hamePageMessage;
    private TextView my_coupon;
    private ListView coupon_list;
    /**
     * Static, and it always holds the instance that getInstance created last.
     */
    private static WindowCoupon windowCoupon;
    /**
     * Backs the adapter. getdata appends to it and a successful claim removes from it, and both
     * changes happen in onPostExecute on the main thread.
     */
    private List<CouponListResult.CBean.DataBean> datas=new ArrayList<CouponListResult.CBean.DataBean>();
    private ListAdapter adapter;

    WindowCoupon(Context context, HamePageMessage hamePageMessage) {
        this.hamePageMessage=hamePageMessage;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root's own layout attributes are not applied
        // here.
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_coupon"), null);
        // The order matters. The animations must exist before sumli attaches an_in, and
        // containerView must be set before sumli and init look up views in it.
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        init();
    }

    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        // Both branches end by building a new instance. The else branch only clears the old static
        // references first. The value returned is the containerView that the new constructor just
        // inflated.
        if (containerView == null) {
            windowCoupon = new WindowCoupon(context,hamePageMessage);
        } else {
            windowCoupon = null;
            containerView = null;
            windowCoupon = new WindowCoupon(context,hamePageMessage);
        }
        return containerView;
    }
    public void init(){
        my_coupon= containerView.findViewById(MResource.getIdByName(mContext,"id","my_coupon"));
        my_coupon.setOnClickListener(this);
        coupon_list=containerView.findViewById(MResource.getIdByName(mContext,"id","coupon_list"));
        adapter=new ListAdapter();
        coupon_list.setAdapter(adapter);
        coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cid is passed as a string. The position lets receiveCouponOne take the row's
                // coupon object before the request starts.
                receiveCouponOne(datas.get(position).getCid()+"",position);
            }
        });
        getdata();
    }

    private void getdata() {
        new AsyncTask<Void,Void,CouponListResult>(){

            @Override
            protected CouponListResult doInBackground(Void... voids) {
                // Runs the blocking GetCouponList call off the main thread. The result is handled
                // in onPostExecute on the main thread.
                return GetDataImpl.getInstance(mContext).GetCouponList();
            }

            @Override
            protected void onPostExecute(CouponListResult couponListResult) {
                super.onPostExecute(couponListResult);
                // A null result, a null c, null data or an empty list all show image_null and hide
                // the list. For example, a c object with an empty data list shows the empty state.
                if(couponListResult!=null&&couponListResult.getC()!=null&&couponListResult.getC().getData()!=null&&couponListResult.getC().getData().size()>0){
                    List<CouponListResult.CBean.DataBean> data =couponListResult.getC().getData();
                    // This appends to the list. Each instance calls getdata only once, so datas
                    // starts empty.
                    datas.addAll(data);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    containerView.findViewById(MResource.getIdByName(mContext,"id","image_null")).setVisibility(View.VISIBLE);
                    coupon_list.setVisibility(View.GONE);
                }
            }
        }.execute();
    }
    class ListAdapter extends BaseAdapter{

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused when convertView is given, but their child views are looked up
            // again on each call.
            if(convertView==null){
                convertView=ViewGroup.inflate(mContext,MResource.getIdByName(mContext,"layout","coupon_item"),null);
            }
            TextView couponNumber= convertView.findViewById(MResource.getIdByName(mContext,"id","coupon_number"));
            TextView needNumber= convertView.findViewById(MResource.getIdByName(mContext,"id","need_number"));
            TextView discountName= convertView.findViewById(MResource.getIdByName(mContext,"id","discount_name"));
            TextView gameName= convertView.findViewById(MResource.getIdByName(mContext,"id","game_name"));
            TextView endTime = convertView.findViewById(MResource.getIdByName(mContext,"id","endtime"));
            couponNumber.setText(datas.get(position).getCoupon_money());
            needNumber.setText("满"+datas.get(position).getPay_money()+"元可用");
            discountName.setText(datas.get(position).getName());
            gameName.setText(datas.get(position).getGamename());
            endTime.setText("有效期至:"+datas.get(position).getEnd_time());
            return convertView;
        }
    }

    /**
     * On success the coupon that was tapped is removed, wherever it stands by then. A null result
     * or any a other than "1" changes nothing and shows no message.
     */
    private void receiveCouponOne(final String cid, final int position) {
        // The coupon object is captured now, so the later removal finds it by identity even if
        // earlier rows have been removed in the meantime.
        final CouponListResult.CBean.DataBean coupon = datas.get(position);
        new AsyncTask<Void,Void,ABCResult>(){

            @Override
            protected ABCResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).ReceiveCouponOne(cid);
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                super.onPostExecute(abcResult);
                // A claim result with a equal to "1" removes the row, refreshes the list and shows
                // message b.
                if(abcResult!=null&&abcResult.getA().equals("1")){
                    datas.remove(coupon);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(mContext,abcResult.getB(),Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * an_in is attached to sum_lin and sum_lin is made visible, so the in animation plays when the
     * panel is next drawn.
     */
    public void sumli(){
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext,"id","sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }
    private void initanimation() {
        // WindowHomePage.bottom chooses between the homepage_in/out pair and the homepage_in2/out2
        // pair.
        if (!WindowHomePage.bottom){
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext,"anim","homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext,"anim","homepage_out"));
        }else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext,"anim","homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext,"anim","homepage_out2"));
        }
        // Fill-after keeps both animations at their end state once they finish.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==close.getId()){
            // Close is made unclickable so repeated taps cannot queue further messages, and this
            // instance never re-enables it.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            // The 500 ms delay gives the out animation time to play before hamePageMessage
            // receives false.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
        if(v.getId()==my_coupon.getId()){
            // Opens the WindowMyCoupon view through WindowHomePage.addView, and this panel stays
            // as it is.
            WindowHomePage.addView(WindowMyCoupon.getInstance(mContext));
        }
    }
}
