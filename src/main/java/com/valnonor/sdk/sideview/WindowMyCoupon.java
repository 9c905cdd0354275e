/*
 * Shows the user's coupons in a panel that loads them one page at a time. getInstance builds a new
 * instance each time and returns its root LinearLayout. The constructor loads the enter and exit
 * animations, chosen by WindowHomePage.bottom, and plays the enter one on sum_lin. It then sets up
 * the list and asks for page 1. Each page comes from GetDataImpl.GetMyCouponList in an AsyncTask
 * and is appended to datas, which ListAdapter draws. Stopping a scroll at the bottom asks for the
 * next page until the last one has arrived. The close button plays the exit animation and calls
 * WindowHomePage.remove() 500 ms later.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.CouponMyListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowMyCoupon implements View.OnClickListener {
    private Context mContext;
    private LinearLayout sum_lin;

    /**
     * Both statics hold only the most recently built panel; every getInstance call replaces them.
     */
    private static LinearLayout containerView;
    private static WindowMyCoupon windowMyCoupon;
    private Animation an_in, an_out;  //进出场动画
    private Handler handler=new Handler();
    private HamePageMessage hamePageMessage;   //点击回调接口
    private ImageView close;  //关闭按钮
    private ListView coupon_list;   //优惠券列表
    private ListAdapter adapter;
    private List<CouponMyListResult.ListsBean> datas=new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1; it is raised before each further request and
     * lowered again when that request returns null.
     */
    private int pagecode=1;
    private LayoutInflater inflater;
    private boolean isOver=false;  //判断是否是最后一页
    private int asked, answered;  // numbers of the latest page request and of the latest one answered
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;
    //单例模式
    public static LinearLayout getInstance(Context context) {
        // Both branches build a new instance, so each call returns a freshly inflated layout; the
        // else branch only drops the previous references first.
        if (containerView == null) {
            windowMyCoupon = new WindowMyCoupon(context);
        } else {
            windowMyCoupon = null;
            containerView = null;
            windowMyCoupon = new WindowMyCoupon(context);
        }
        // containerView was assigned inside the constructor, so this is the view that was just
        // inflated.
        return containerView;
    }
    /**
     * 构造方法, 将LinearLayout对应的xml文件解析为View显示界面, 添加所需的点击事件等
     * @param context Context
     */
    WindowMyCoupon(Context context) {
        this.mContext=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layout and view ids are looked up by name through MResource, so renaming a resource
        // breaks the lookup at run time rather than at compile time.
        containerView= (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_my_coupon"), null);
        // initanimation must run before sumli, because sumli applies an_in, which is still null
        // until then.
        initanimation();   //出场动画
        sumli();
        init();
        close= containerView.findViewById(MResource.getIdByName(mContext,"id","close"));
        close.setOnClickListener(this);
    }

    public void init(){
        coupon_list= containerView.findViewById(MResource.getIdByName(mContext,"id","coupon_list"));
        adapter=new ListAdapter();
        coupon_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible row of 0 with 8 rows visible out of 8 total counts
                // as the bottom; totalItemCount > 0 keeps an empty list from counting.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page loads only once scrolling settles to idle after the last row was seen, and
                // no page is on its way. Clearing isLastRow means each further load needs a fresh
                // scroll to the bottom.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && answered == asked) {
                    if(!isOver){
                        pagecode++;
                        getdata();
                    }else{
                        Toast.makeText(mContext,"沒有更多数据",Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }
            }
        });
        coupon_list.setAdapter(adapter);
        // The first request is for page 1, and the adapter is already attached when its answer
        // arrives.
        getdata();
    }
    private void getdata(){
        // Each call takes the next request number, and the scroll listener asks again only once
        // answered has caught up with asked.
        final int request = ++asked;
        new AsyncTask<Void, Void, CouponMyListResult>() {

            @Override
            protected CouponMyListResult doInBackground(Void... params) {
                // pagecode is read on the background thread and sent as a string.
                return GetDataImpl.getInstance(mContext).GetMyCouponList(pagecode+"");
            }

            @Override
            protected void onPostExecute(CouponMyListResult couponMyListResult) {
                super.onPostExecute(couponMyListResult);
                // A null result or an empty page leaves datas and isOver unchanged, and a failed
                // further page is asked for again at the next scroll. isOver is set only when a
                // non-empty page reports that now_page equals total_page, for example page 3 of 3.
                answered = request;
                // For example, if the request for page 2 fails, pagecode drops back to 1 and the
                // next scroll raises it to 2 again; a failed first page stays at 1.
                if (couponMyListResult==null&&pagecode>1){
                    pagecode--;
                }
                if (couponMyListResult!=null){
                    if (couponMyListResult.getLists()!=null&&couponMyListResult.getLists().size()>0){
                    datas.addAll(couponMyListResult.getLists());
                    adapter.notifyDataSetChanged();
                    if (couponMyListResult.getTotal_page()==couponMyListResult.getNow_page()){
                        isOver=true;
                    }}
                }
                // When nothing has loaded at all, the image_null view is shown and the list is
                // hidden; nothing here switches them back.
                if (datas.size()==0){
                    containerView.findViewById(MResource.getIdByName(mContext,"id","image_null")).setVisibility(View.VISIBLE);
                    coupon_list.setVisibility(View.GONE);
                }
            }
        }.execute();
    }
    public void sumli(){
        sum_lin= containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }
    /**
     * 初始化动画
     */
    private void initanimation() {
        if (!WindowHomePage.bottom){
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));
        }else{
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        // Fill-after keeps each animation's final frame, so after an_out the panel stays at its
        // end position instead of snapping back.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }
    @Override
    public void onClick(View v) {
        if (v.getId()==close.getId()){
            // Disabling the button stops a second tap from scheduling another removal during the
            // 500 ms delay.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WindowHomePage.remove();
                }
            },500);
        }
    }
    /**
     * Counts, items and ids all come straight from datas, which changes only in onPostExecute on
     * the main thread, each change followed by notifyDataSetChanged.
     */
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
            // A recycled row is reused when one is given, and every text field is set again below,
            // so no old text is left showing.
            if (convertView==null){
                convertView=View.inflate(mContext,MResource.getIdByName(mContext, "layout", "coupon_item"),null);
            }
            TextView coupon_number= convertView.findViewById(MResource.getIdByName(mContext, "id", "coupon_number"));
            TextView need_number= convertView.findViewById(MResource.getIdByName(mContext, "id", "need_number"));
            TextView discount_name= convertView.findViewById(MResource.getIdByName(mContext, "id", "discount_name"));
            TextView game_name= convertView.findViewById(MResource.getIdByName(mContext, "id", "game_name"));
            TextView endtime= convertView.findViewById(MResource.getIdByName(mContext, "id", "endtime"));
            coupon_number.setText(datas.get(position).getCoupon_money());
            // The pay amount is wrapped in the minimum-spend label, and end_time is wrapped in the
            // expiry label further down.
            need_number.setText("满"+datas.get(position).getPay_money()+"元可用");
            discount_name.setText(datas.get(position).getCoupon_name());
            game_name.setText(datas.get(position).getGamename());
            endtime.setText("有效期至:"+datas.get(position).getEnd_time());
            return convertView;
        }
    }

}
