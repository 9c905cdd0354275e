/*
 * Shows a panel that lists game servers in two tabs, already open (is_display "1") and opening
 * soon ("0"), loaded one page at a time. getInstance builds a new instance, and its constructor
 * inflates fragment_server, sets up animations, views and listeners, and asks for page 1. getdata
 * calls GetDataImpl.getServertime in an AsyncTask with pagecode and is_display. Its onPostExecute
 * keeps only the newest request's answer, appends the rows to datas, and adds an empty placeholder
 * row after the last page. A tab click or a pull to refresh clears datas, resets pagecode and
 * isOver, and asks again, while stopping a scroll at the bottom asks for the next page. Closing
 * plays the exit animation and then calls hamePageMessage.sendMessage(false) 500 ms later.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class WindowServer implements View.OnClickListener {
    //单例模式
    private static WindowServer windowServer;
    /**
     * Holds only the most recently built panel; every getInstance call replaces it.
     */
    private static LinearLayout containerView;
    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout sum_lin;
    private Animation an_in, an_out;  //进出场动画
    private TextView Already_text;   //已开服
    private TextView soon_text;    //即将开服
    private HamePageMessage hamePageMessage;   //点击回调接口
    private ImageView close;  //关闭按钮
    private Handler handler=new Handler();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView sever_list;
    /**
     * Stays null until initView creates it, and datas may end with a placeholder row once the last
     * page is in.
     */
    private List<ServerResult.ListsBean> datas;
    private Severadapter severadapter;
    /**
     * Set when the last page arrives, and cleared again by a tab switch or a refresh.
     */
    private boolean isOver=false;  //判断列表是否到底
    private int pagecode=1;   //请求页码
    private String is_display="1";  //是否已开服 0是即将开服。1是已开服
    private int asked, answered;  // numbers of the latest page request and of the latest one answered

    //单例模式
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        // Both branches build a new instance, so every call returns a freshly inflated layout; the
        // else branch only drops the old references first.
        if (containerView == null) {
            windowServer = new WindowServer(context, hamePageMessage);
        } else {
            windowServer = null;
            containerView = null;
            windowServer = new WindowServer(context, hamePageMessage);
        }
        return containerView;
    }

    /**
     * 构造方法, 将LinearLayout对应的xml文件解析为View显示界面, 添加所需的点击事件等
     * @param context Context
     */
    WindowServer(Context context,HamePageMessage hamePageMessage) {
        // Order matters here. initView creates datas and severadapter, which the request started
        // by getdata writes to when it finishes. The request runs asynchronously, so setAdapter
        // below executes before its result arrives.
        this.hamePageMessage=hamePageMessage;
        this.mContext=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView= (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "fragment_server"), null);
        initanimation();   //出场动画
        sumli();
        initView();  //初始化
        getdata();
        sever_list.setAdapter(severadapter);
    }

    /**
     * 加载一页数据
     */
    public void getdata(){
        // Each call takes the next request number, which lets onPostExecute recognise stale
        // answers and lets the scroll listener wait for the latest one.
        final int request = ++asked;
        new AsyncTask<Void, Void, ServerResult>() {


            @Override
            protected ServerResult doInBackground(Void... params) {
                // Any exception from the request is printed and turned into a null result, a
                // failed page.
                ServerResult servertimeResult=null;
                try {
                    // pagecode and is_display are read here, when the background work runs, rather
                    // than at the moment getdata is called.
                    servertimeResult=GetDataImpl.getInstance(mContext).getServertime(pagecode+"",is_display);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return servertimeResult;
            }

            @Override
            protected void onPostExecute(ServerResult servertimeResult) {
                super.onPostExecute(servertimeResult);
                // Only the latest request's answer is shown: a tab switch or refresh since then has
                // asked again. A failed further page is asked for again at the next scroll.
                if (request != asked) {
                    return;
                }
                // Marking the request answered re-enables scroll loading, even when the result
                // turns out to be null.
                answered = request;
                if (servertimeResult==null){
                    // For example, if the request for page 3 fails, pagecode drops back to 2 and
                    // the next scroll raises it to 3 again.
                    if (pagecode > 1) {
                        pagecode--;
                    }
                    return;
                }
                // An empty or null list adds no rows, but the page still counts, so the check
                // below can still end the list.
                if (servertimeResult.getLists()!=null&&servertimeResult.getLists().size()!=0){
                    datas.addAll(servertimeResult.getLists());
                }
                severadapter.notifyDataSetChanged();
                // Using >= means a now_page past total_page also ends the list, for example
                // now_page 1 with total_page 0 for an empty tab.
                if (servertimeResult.getNow_page()>=servertimeResult.getTotal_page()){
                    isOver=true;
                    // The placeholder has no data, only isOver set, and Severadapter draws it as a
                    // blank last row. Because isOver now blocks further page requests, it is added
                    // once per load and stays until a tab switch or refresh clears datas.
                    ServerResult.ListsBean placeholder=new ServerResult.ListsBean();
                    placeholder.isOver=true;
                    datas.add(placeholder);
                    severadapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
    /**
     * 界面出场
     * */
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
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }
    public void initView(){
        close= containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        Already_text= containerView.findViewById(MResource.getIdByName(mContext, "id", "Already_text"));
        soon_text= containerView.findViewById(MResource.getIdByName(mContext, "id", "soon_text"));
        Already_text.setOnClickListener(this);
        soon_text.setOnClickListener(this);
        sever_list= containerView.findViewById(MResource.getIdByName(mContext, "id", "sever_list"));
        swipeRefreshLayout= containerView.findViewById(MResource.getIdByName(mContext, "id", "swipeRefreshLayout"));
        // 主题颜色变更
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 of the current tab. The spinner is hidden at once
                // without waiting for the answer, and the request numbering drops any answer still
                // on its way.
                datas.clear();
                isOver=false;
                pagecode=1;
                severadapter.notifyDataSetChanged();
                getdata();
                swipeRefreshLayout.setRefreshing(false);
            }

        });
        // datas and severadapter are created here, before getdata is first called from the
        // constructor.
        datas=new ArrayList<>();
        severadapter=new Severadapter();
        sever_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible row of 5 with 10 rows visible out of 15 total
                // counts as the bottom; totalItemCount > 0 keeps an empty list from counting.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page loads only once scrolling settles to idle after the last row was seen, and
                // no page is on its way. Clearing isLastRow means each further load needs a fresh
                // scroll to the bottom.
                // pagecode is advanced before the request because getdata reads it on the
                // background thread.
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

    }

    @Override
    public void onClick(View v) {
        // Selecting the open-servers tab highlights it, empties the list and asks for page 1 with
        // is_display "1". Because getdata raises asked, an answer for the other tab that is still
        // on its way is ignored.
        if(v.getId()==Already_text.getId()){
            Already_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "kf_press_bg"));
            soon_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "kf_normal_bg"));
            Already_text.setTextColor(Color.parseColor("#ffff802f"));
            soon_text.setTextColor(Color.parseColor("#ff99a6a0"));
            datas.clear();
            severadapter.notifyDataSetChanged();
            pagecode=1;
            isOver=false;
            is_display="1";
            getdata();
        }
        if (v.getId()==close.getId()){
            // Disabling the button stops a second tap from scheduling another callback during the
            // 500 ms delay.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the exit animation, the panel's owner is told through the callback,
                    // with false as the argument.
                    hamePageMessage.sendMessage(false);
                }
            },500);
        }
        // Mirror of the first tab: the styles are swapped, and the list restarts at page 1 with
        // is_display "0".
        if(v.getId()==soon_text.getId()){
            Already_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "kf_normal_bg"));
            soon_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "kf_press_bg"));
            Already_text.setTextColor(Color.parseColor("#ff99a6a0"));
            soon_text.setTextColor(Color.parseColor("#ffff802f"));
            datas.clear();
            severadapter.notifyDataSetChanged();
            pagecode=1;
            isOver=false;
            is_display="0";
            getdata();
        }
    }

    class Severadapter extends BaseAdapter{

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
            // A new row is inflated for every position and convertView is not used, so each row
            // starts from the layout's own defaults.
            View view=View.inflate(mContext,MResource.getIdByName(mContext, "layout", "valnonor_server_item"),null);
            TextView item_time_day= view.findViewById(MResource.getIdByName(mContext, "id", "item_time_day"));
            TextView item_time_hour= view.findViewById(MResource.getIdByName(mContext, "id", "item_time_hour"));
            TextView item_server_number= view.findViewById(MResource.getIdByName(mContext, "id", "item_server_number"));
            TextView item_server_xian= view.findViewById(MResource.getIdByName(mContext, "id", "item_server_xian"));
            LinearLayout item_server_li1= view.findViewById(MResource.getIdByName(mContext, "id", "item_server_li1"));
            // A placeholder row hides its divider and content block, leaving an empty row at the
            // foot of the list.
            if (datas.get(position).isOver){
                item_server_xian.setVisibility(View.GONE);
                item_server_li1.setVisibility(View.GONE);
            }else{
                // A null day or hour, or a null or blank server name, leaves that field with the
                // layout's default text.
                if (datas.get(position).getDay()!=null){
                item_time_day.setText(datas.get(position).getDay());}
                if (datas.get(position).getHour()!=null){
                item_time_hour.setText(datas.get(position).getHour());}
                if (datas.get(position).getServername()!=null&&!datas.get(position).getServername().equals("")){
                item_server_number.setText(datas.get(position).getServername());}
            }

            return view;
        }
    }

}
