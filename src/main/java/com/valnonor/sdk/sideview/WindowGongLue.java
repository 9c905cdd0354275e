/*
 * Builds a paged list panel of article entries fetched off the UI thread. The constructor inflates
 * the layout, plays the in animation and wires the list in init, and only then asks for page 1.
 * getgonglue appends each page to datas for gonglueAdapter; pull-to-refresh empties the list and
 * restarts at page 1, and stopping on the last row asks for the next page. The asked/answered
 * counters drop stale answers and hold back a second page request while one is pending. Tapping a
 * row opens its URL in a WindowWeb panel, and the back button animates out and reports false after
 * 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

class WindowGongLue implements View.OnClickListener {

    private Handler handler = new Handler();
    private Animation an_in, an_out;
    private Context mContext;
    private HamePageMessage hamePageMessage;
    /**
     * Static root of the latest panel; each constructor call overwrites it, and getInstance
     * returns it.
     */
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private LinearLayout sum_lin;
    // 按键
    private ImageView fragment_gonglue_back;
    private static WindowGongLue windowGongLue;
    private ListView listView;
    private List<GongLueResult.ListsBean> datas;
    /**
     * One-based page number; raised before a next-page fetch and lowered again if that fetch
     * fails.
     */
    private int pagecode = 1;
    /**
     * Set when now_page equals total_page on an answer that carries a list; only a refresh clears
     * it.
     */
    private boolean isOver = false;
    private int asked, answered; // numbers of the latest page request and of the latest one answered
    private gonglueAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 构造方法
     */
    WindowGongLue(Context context, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_gong_lue"), null);
        initanimation();
        sumli();

        fragment_gonglue_back = containerView.findViewById(MResource.getIdByName(mContext, "id", "fragment_gonglue_back"));
        fragment_gonglue_back.setOnClickListener(this);

        init();
        getgonglue();
    }

    /**
     * Both branches construct a new panel, so each call returns a freshly inflated view with a new
     * empty list; the else branch only clears the old statics first.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowGongLue = new WindowGongLue(context, hamePageMessage);
        } else {
            windowGongLue = null;
            containerView = null;
            windowGongLue = new WindowGongLue(context, hamePageMessage);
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
        // WindowHomePage.bottom picks which in/out animation pair is loaded; fill-after keeps each
        // end state once the animation finishes.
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

    public void init() {

        listView = containerView.findViewById(MResource.getIdByName(mContext, "id", "fragment_gonglue_list"));
        datas = new ArrayList<>();

        // The adapter is attached before the constructor's first getgonglue call, so the first
        // answer finds it in place.
        adapter = new gonglueAdapter();
        listView.setAdapter(adapter);
        swipeRefreshLayout = containerView.findViewById(MResource.getIdByName(
                mContext, "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying first removes the old rows at once. getgonglue's ++asked
                // then makes any older answer in flight stale, and the spinner is hidden without
                // waiting for page 1.
                datas.clear();
                isOver = false;
                pagecode = 1;
                adapter.notifyDataSetChanged();
                getgonglue();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Opens a WindowWeb panel for the tapped row's URL; that panel's callback calls
                // WindowHomePage.remove() rather than this panel's hamePageMessage.
                WindowHomePage.addView(WindowWeb.getInstance(mContext, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean b) {
                        WindowHomePage.remove();
                    }
                }, datas.get(position).getUrl(),"资讯攻略"));
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 判断刷新
            private boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads the next page once scrolling stops on the last row with no page on its
                // way. Unlike the deal panel, pull-to-refresh is never disabled while scrolled.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && answered == asked) {
                    if (!isOver) {
                        pagecode++;
                        getgonglue();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }
            }

            // Marks the bottom when the last item is visible, e.g. first 4 + visible 6 == total
            // 10, never for an empty list; only the state listener clears the flag.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });


    }

    public void getgonglue() {
        // Each call takes a new number, and an answer whose number is no longer asked is dropped:
        // page 2 goes out as 2, a refresh sends 3, and page 2's answer is ignored. pagecode is
        // read when doInBackground runs.
        final int request = ++asked;
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... params) {
                // Any exception becomes a null result, handled as a failure in onPostExecute.
                try {
                    return GetDataImpl.getInstance(mContext).GetGonglueDatas("6", "" + pagecode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);
                // Only the latest request's answer is shown: a refresh since then has asked again.
                // A failed further page is asked for again at the next scroll.
                if (request != asked) {
                    return;
                }
                answered = request;
                // A failed next page rolls pagecode back, e.g. 3 to 2, so the next stop on the
                // last row asks for page 3 again; page 1 stays at 1.
                if (gongLueResult == null && pagecode > 1) {
                    pagecode--;
                }
                if (gongLueResult != null) {
                    // A null list leaves datas and isOver unchanged, so the last-page check runs
                    // only when a list came back, even an empty one.
                    if (gongLueResult.getLists() != null) {
                        datas.addAll(gongLueResult.getLists());
                        adapter.notifyDataSetChanged();
                        if (gongLueResult.getTotal_page() == gongLueResult.getNow_page()) {
                            isOver = true;
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {

        // Clickability is removed so taps during the 500 ms wait cannot send the callback twice;
        // the wait gives the out animation time to run first.
        if (v.getId() == fragment_gonglue_back.getId()) {
            sum_lin.setAnimation(an_out);
            fragment_gonglue_back.setClickable(false);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
    }

    /**
     * Reads datas directly, so each change to datas is followed by notifyDataSetChanged; item ids
     * are positions.
     */
    class gonglueAdapter extends BaseAdapter {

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

            // Every call inflates a new row without reusing convertView, so each row starts from
            // the layout's initial state.
            View view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "item_gong_lue"), null);

            TextView item_gonglue_text = view.findViewById(MResource.getIdByName(mContext, "id", "item_gonglue_text"));
            // Only the tag 活动 changes the label, giving it that text and the valnonor_red_bg
            // background; any other tag keeps the layout's label.
            if (datas.get(position).getTag().equals("活动")) {
                item_gonglue_text.setText("活动");
                item_gonglue_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "valnonor_red_bg"));
            }

            TextView tv = view.findViewById(MResource.getIdByName(mContext, "id", "item_gonglue"));
            tv.setText(datas.get(position).getPost_title());
            ImageView iv = view.findViewById(MResource.getIdByName(mContext, "id", "item_gonglue_img"));
            Util.loadImage(datas.get(position).getPic(), iv, 0);
            TextView tv_time = view.findViewById(MResource.getIdByName(mContext, "id", "item_gonglue_time"));
            tv_time.setText(datas.get(position).getTime());

            return view;
        }

    }
}
