/*
 * Shows a gift panel inside a LinearLayout and fills its list page by page from GetDataImpl on
 * AsyncTasks, with pull-to-refresh and loading more on reaching the bottom. The constructor
 * inflates the layout, loads the animations, wires the views and requests page 1. Refresh, scroll
 * and gift results all share datas, pagecode, isOver and the asked/answered counters on the main
 * thread. Each row's button either copies an already received code or asks the server to receive
 * the gift. Closing plays the out animation, then tells hamePageMessage one second later.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class WindowWelfare implements View.OnClickListener {
    private static LinearLayout containerView;
    private ListView gift_list;

    private LayoutInflater inflater;
    private ImageView close;
    private static WindowWelfare instance;
    private Animation an_in, an_out;
    private LinearLayout sum_lin;
    private Context mContext;
    private HamePageMessage hamePageMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler handler = new Handler();
    private GiftAdapter adapter;
    private List<GiftResult.ListsBean> datas = new ArrayList<>();
    private boolean isOver = false;
    private int pagecode = 1;
    private int asked, answered; // numbers of the latest page request and of the latest one answered
    private double timestart = 0;
    private double timeend = 0;


    /**
     * Both branches build a fresh panel, and the constructor reassigns the static containerView,
     * so the returned view is always the newly inflated layout, never an earlier one.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            instance = new WindowWelfare(context, hamePageMessage);
        } else {
            containerView = null;
            instance = null;
            instance = new WindowWelfare(context, hamePageMessage);
        }
        return containerView;
    }

    /**
     * The order matters: sumli uses an_in, so animations load first, and init creates the adapter
     * that the result of getgift later notifies.
     */
    WindowWelfare(Context context, HamePageMessage hamePageMessage) {
        mContext = context;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_welfare"), null);
        initanimation();
        sumli();
        initview();
        getgift();
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void initanimation() {
        // WindowHomePage.bottom selects the homepage_in2/out2 pair instead of homepage_in/out.
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));// 在代码里设置自己的动画
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));// 在代码里设置自己的动画
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        // Fill-after keeps each animation's last frame, so the panel stays where the animation
        // leaves it.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }

    private void initview() {
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        init();
    }

    @Override
    public void onClick(View v) {
        // Disabling close stops a second tap from queuing another message, and the 1000 ms delay
        // gives an_out that long to play before sendMessage(false) runs.
        if (v.getId() == close.getId()) {
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 1000);
        }
    }

    public void init() {
        gift_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "gift_list"));
        //实例化SwipeRefreshLayout
        swipeRefreshLayout = containerView.findViewById(MResource.getIdByName(mContext, "id", "swipeRefreshLayout"));
        //设置进度条的颜色主题
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        //刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //刷新回调的函数
            @Override
            public void onRefresh() {
                // Refresh starts over from page 1 with the end flag cleared, and getgift bumps
                // asked, so any older page still in flight is dropped. The spinner is hidden at
                // once, not when the data arrives.
                datas.clear();
                isOver = false;
                pagecode=1;
                adapter.notifyDataSetChanged();
                getgift();
                //设置刷新图标的状态
                swipeRefreshLayout.setRefreshing(false);
            }

        });
        adapter = new GiftAdapter();
        adapter.setOnItemFuZhiListener(new onItemFuZhiListener() {
            @Override
            public void onFuzhiClick(int position) {
                // Status "1" means the row already holds a code, which is copied. Otherwise a
                // receive request goes out only while the remaining percentage is not "0".
                if (datas.get(position).getGetstatus().equals("1")) {
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData mClipData = ClipData.newPlainText("simple text", datas.get(position).getCode());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(mContext, "复制成功，请尽早使用", Toast.LENGTH_SHORT).show();
                } else if (!datas.get(position).getPercentage().equals("0")) {
                    getReceive(position, datas.get(position).getId());
                }
            }
        });
        gift_list.setAdapter(adapter);
        gift_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set once the last row is visible, e.g. first 5 + visible 5 == total 10, and cleared
            // only after a load attempt, so scrolling back up does not undo it.
            boolean isLastRow = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading more needs more than 2000 ms since the last attempt, and no page on its
                // way. Because timestart starts at 0, the first attempt always passes the check.
                timeend = System.currentTimeMillis();
                double elapsed = timeend - timestart;
                // answered == asked means no page request is pending, which stops a second page
                // being asked for while one is outstanding.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && elapsed > 2000 && answered == asked) {
                    // 当前状态停止滚动
                    // 载入更多数据
                    if (!isOver) {
                        // The page number is advanced before the request, and a failed request
                        // steps it back in onPostExecute.
                        pagecode++;
                        getgift();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                    timestart = timeend;
                }
            }
        });
    }

    public interface onItemFuZhiListener {
        void onFuzhiClick(int position);
    }

    public void getgift() {
        // The sequence number is captured here, but pagecode is read later in doInBackground, so
        // it uses whatever value pagecode holds when the task runs.
        final int request = ++asked;
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(mContext).GetGiftDatas(pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed request yields null, which leaves the list and end flag unchanged and
                // steps a further page back, so the next scroll asks for it again.
                return null;
            }

            @Override
            protected void onPostExecute(GiftResult giftResult) {
                // Only the latest request's answer is shown: a refresh since then has asked again.
                if (request != asked) {
                    return;
                }
                // A stale answer returns before this line, so answered lags behind asked until the
                // newest request comes back, and load-more stays blocked until then.
                answered = request;
                if (giftResult == null && pagecode > 1) {
                    pagecode--;
                }
                if (giftResult != null) {
                    datas.addAll(giftResult.getLists());
                    adapter.notifyDataSetChanged();
                    // For example, now_page 3 of total_page 3 sets isOver, and further bottom
                    // scrolls only show the no-more-data toast until a refresh clears it.
                    if (giftResult.getNow_page() >= giftResult.getTotal_page()) {
                        isOver = true;
                    }
                }
            }
        }.execute();
    }

    /**
     * The gift at the position is captured at request time, and the result is written back to
     * that gift.
     */
    public void getReceive(final int position, final String id) {
        final GiftResult.ListsBean gift = datas.get(position);
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            protected GiftReceiveResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(mContext).GetGiftReceive(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftReceiveResult giftReceiveResult) {
                super.onPostExecute(giftReceiveResult);
                // A failed or thrown request is dropped without any message.
                if (giftReceiveResult == null) {
                    return;
                }
                // A "1" in getA marks the gift as received and stores getC as its code, which
                // switches the row to the code layout. Any other value shows getB as a toast.
                if (giftReceiveResult.getA().equals("1")) {
                    gift.setGetstatus("1");
                    gift.setCode(giftReceiveResult.getC());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, giftReceiveResult.getB().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Every call to getView inflates a new row and ignores convertView. The layout is chosen by
     * status: received rows show the code, and the others show counts and the remaining share.
     */
    class GiftAdapter extends BaseAdapter {

        private onItemFuZhiListener mOnItemFuZhiListener;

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
            View view = null;
            if (datas.get(position).getGetstatus().equals("1")) {
                view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "valnonor_item_gift"), null);
                ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_title"))).setText(datas.get(position).getExcerpt());
                ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_number"))).setText(datas.get(position).getCode());
                ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"))).setText(datas.get(position).getName());
            } else {
                view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "valnonor_item_gift1"), null);
                ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_title"))).setText(datas.get(position).getExcerpt());
                ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"))).setText(datas.get(position).getName());

                ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_received"))).setText("已有" + datas.get(position).getPart_num() + "人领取");
                TextView tv_surplus = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_surplus"));
                // The percentage must be an integer string, or parseInt throws. The progress is
                // 100 times it: 35 gives 10000 * 35 / 100 = 3500.
                int surplus = Integer.parseInt(datas.get(position).getPercentage());
                tv_surplus.setText("剩余" + datas.get(position).getPercentage() + "%");
                ((ProgressBar) view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_jindu"))).setProgress(10000 * surplus / 100);

                // A sold-out row only gets a grey "已抢完" label; its click still reaches the
                // listener, which then does nothing, since the status is not "1" and the
                // percentage is "0".
                if (datas.get(position).getPercentage().equals("0")) {
                    TextView item_gift_fuzhi = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_fuzhi"));
                    item_gift_fuzhi.setText("已抢完");
                    item_gift_fuzhi.setTextColor(Color.parseColor("#9a9a9a"));
                    item_gift_fuzhi.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_fuzhi_huise"));
                }
            }
            // Both row layouts need an item_gift_fuzhi view. The click passes the row position to
            // the listener, which init sets before the adapter is attached.
            view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_fuzhi")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemFuZhiListener.onFuzhiClick(position);
                }
            });
            return view;
        }

        public void setOnItemFuZhiListener(onItemFuZhiListener l) {
            mOnItemFuZhiListener = l;
        }
    }
}
