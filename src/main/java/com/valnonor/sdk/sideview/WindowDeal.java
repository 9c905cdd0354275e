/*
 * Builds a list panel of deal entries. The constructor inflates the layout and loads the
 * animations before sumli plays the in animation, because sumli uses an_in. It then wires the list
 * in init and asks for page 1. getdealdata fetches each page off the UI thread and appends it to
 * datas, which listAdapter renders; pull-to-refresh empties datas and restarts at page 1. The
 * asked/answered counters drop stale answers and hold back a second page request while one is
 * pending. Close plays the out animation and reports false through the callback 500 ms later.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

class WindowDeal implements View.OnClickListener {

    /**
     * Used only to delay the close callback; it is created with the instance on the thread that
     * builds it.
     */
    private Handler handler = new Handler();
    private Animation an_in, an_out;
    private Context mContext;
    private HamePageMessage hamePageMessage;
    /**
     * Static root of the most recently built panel; each constructor call overwrites it, which is
     * how getInstance hands back the new view.
     */
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private LinearLayout sum_lin;
    // 按键
    private ImageView close;

    private RelativeLayout deal_re1;

    private static WindowDeal windowdeal;

    private ListView deal_list;
    private List<DealResult.ListsBean> datas;
    private listAdapter adapter;
    /**
     * One-based number of the page being or last requested; raised before a next-page fetch and
     * lowered again if that fetch fails.
     */
    private int pagecode = 1;
    /**
     * Set once an answer reports its page as the last one; it stops further page requests and
     * shows the end marker on the final row, and only a refresh clears it.
     */
    private boolean isOver = false;
    private int asked, answered; // numbers of the latest page request and of the latest one answered
    private SwipeRefreshLayout swipeRefreshLayout;

    WindowDeal(Context context, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_deal"), null);

        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        init();
    }

    /**
     * Every call builds a fresh panel, because both branches construct a new WindowDeal and the
     * else branch only clears the previous statics first. Earlier panels and their lists are never
     * reused.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowdeal = new WindowDeal(context, hamePageMessage);
        } else {
            windowdeal = null;
            containerView = null;
            windowdeal = new WindowDeal(context, hamePageMessage);
        }
        return containerView;
    }

    /**
     * 整体布局
     */
    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    /**
     * 设置动画
     */
    private void initanimation() {
        // WindowHomePage.bottom picks which in/out animation pair this panel loads; fill-after
        // keeps each animation's end state applied once it finishes.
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
        // Clickability is removed first, so taps during the 500 ms wait cannot post the callback
        // twice; the wait gives the out animation time to run before the callback is sent.
        if (v.getId() == close.getId()) {
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
    }

    public void init() {

        deal_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "deal_list"));
        datas = new ArrayList<>();
        deal_re1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "deal_re1"));

        // Sends actionId 3, deal 2 and the current game id through Util.sendmessage; tapping a
        // list row sends the same bundle with deal 1.
        deal_re1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 3);
                bundle.putInt("deal", 2);
                bundle.putString("gid", ValnonorSDKAppService.gameid);
                Util.sendmessage(mContext, bundle);
            }
        });
        swipeRefreshLayout = containerView.findViewById(MResource.getIdByName(
                mContext, "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Emptying datas and notifying before the fetch removes the old rows at once. The
                // ++asked inside getdealdata then makes any answer still in flight stale, so an
                // old page cannot land in the fresh list.
                datas.clear();
                isOver = false;
                pagecode = 1;
                adapter.notifyDataSetChanged();
                getdealdata();
                // The spinner is hidden straight away rather than when page 1 arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Page 1 is requested before the adapter is created; onPostExecute uses adapter, so
        // adapter must be assigned before that answer is applied.
        getdealdata();
        adapter = new listAdapter();
        deal_list.setAdapter(adapter);
        deal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 3);
                bundle.putInt("deal", 1);
                bundle.putString("gid", ValnonorSDKAppService.gameid);
                Util.sendmessage(mContext, bundle);

            }
        });

        deal_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 判断刷新
            private boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Pull-to-refresh is enabled only while the topmost visible child's top edge is at
                // or below the list's top, so pulling down mid-list scrolls instead of refreshing.
                // An empty list has no child and can always refresh.
                if (deal_list.getChildAt(0) == null || deal_list.getChildAt(0).getTop() >=  0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }

                // The next page loads only once scrolling has stopped at the last row, with no
                // page on its way. Clearing isLastRow makes one arrival at the bottom trigger one
                // request.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && answered == asked) {
                    if (!isOver) {
                        pagecode++;
                        getdealdata();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }
            }

            // Marks the bottom as reached when the last item is on screen, e.g. first 5 + visible
            // 5 == total 10; an empty list never counts. Only onScrollStateChanged clears the
            // flag, after acting on it.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });

    }

    public void getdealdata() {
        // Numbers each request. With page 2 in flight, asked is 2; a refresh raises it to 3, so
        // page 2's answer fails the request != asked check and is discarded. doInBackground reads
        // pagecode when it runs, not when the task is created.
        final int request = ++asked;
        new AsyncTask<Void, Void, DealResult>() {
            @Override
            protected DealResult doInBackground(Void... params) {
                // Any exception becomes a null result, which onPostExecute treats as a failure.
                try {
                    return GetDataImpl.getInstance(mContext).getdealdata("" + pagecode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(DealResult dealResult) {
                super.onPostExecute(dealResult);
                // Only the latest request's answer is shown: a refresh since then has asked again.
                if (request != asked) {
                    return;
                }
                // Recording the answer lets the scroll listener ask for a page again; while
                // answered != asked, it waits.
                answered = request;
                // A failed request (null) leaves the list and isOver unchanged, and a further page
                // is asked for again at the next scroll.
                if (dealResult == null) {
                    // Undoes the increment made for a next page. A failed page 3 sets pagecode
                    // back to 2, so the next stop on the last row asks for page 3 again; a failed
                    // page 1 stays at 1.
                    if (pagecode > 1) {
                        pagecode--;
                    }
                    return;
                }

                // A missing or empty list adds nothing, but the last-page check below still runs.
                if (dealResult.getLists() != null && dealResult.getLists().size() != 0) {
                    datas.addAll(dealResult.getLists());
                    adapter.notifyDataSetChanged();
                }

                // With total_page 3, the answer for page 3 sets isOver, and the next stop on the
                // last row shows the no-more toast instead of fetching.
                if (dealResult.getNow_page() == dealResult.getTotal_page()) {
                    isOver = true;
                }

            }
        }.execute();
    }

    /**
     * Renders datas directly, so every change to datas is followed by notifyDataSetChanged; item
     * ids are simply positions.
     */
    class listAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call without using convertView, so each row starts
            // from the layout's initial state.
            View view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "item_deal"), null);

            TextView item_gamename = view.findViewById(MResource.getIdByName(mContext, "id", "item_gamename"));
            item_gamename.setText(datas.get(position).getGamename());
            ImageView item_icon = view.findViewById(MResource.getIdByName(mContext, "id", "item_icon"));
            Util.loadImage(datas.get(position).getPic1(), item_icon, 2);
            TextView item_server = view.findViewById(MResource.getIdByName(mContext, "id", "item_server"));
            item_server.setText("区服:" + datas.get(position).getServer());
            TextView item_time = view.findViewById(MResource.getIdByName(mContext, "id", "item_time"));
            item_time.setText("上架时间:" + datas.get(position).getTime());
            TextView item_value = view.findViewById(MResource.getIdByName(mContext, "id", "item_value"));
            item_value.setText("¥" + datas.get(position).getPrices());

            TextView item_title = view.findViewById(MResource.getIdByName(mContext, "id", "item_title"));
            item_title.setText(datas.get(position).getTitle());

            ImageView item_android = view.findViewById(MResource.getIdByName(mContext, "id", "item_android"));
            ImageView item_ios = view.findViewById(MResource.getIdByName(mContext, "id", "item_ios"));

            // devicetype "0" shows the Android icon, "1" the iOS icon and "2" both; icons are only
            // switched on here, so other values leave both at their layout visibility.
            if (datas.get(position).getDevicetype().equals("0")) {
                item_android.setVisibility(View.VISIBLE);
            }
            if (datas.get(position).getDevicetype().equals("1")) {
                item_ios.setVisibility(View.VISIBLE);
            }
            if (datas.get(position).getDevicetype().equals("2")) {
                item_android.setVisibility(View.VISIBLE);
                item_ios.setVisibility(View.VISIBLE);
            }


            View xian = view.findViewById(MResource.getIdByName(mContext, "id", "item_server_xian"));
            // The item_server_xian view appears only on the final row, and only once the last page
            // has arrived, marking the end of the whole list.
            if (isOver && position == getCount() - 1) {
                xian.setVisibility(View.VISIBLE);
            } else {
                xian.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
