/*
 * Shows a paged list of system messages in a side panel. Building the panel loads page 0 through
 * GetDataImpl on an AsyncTask. Each time the list comes to rest at its last row, the next page is
 * requested, until a page returns no items. The asked and answered counters keep two loads from
 * overlapping. Tapping a row opens a web panel for that message on WindowHomePage. The close
 * button slides the panel out and reports false after 500 ms. getInstance rebuilds the panel on
 * every call, so paging starts over each time.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.SystemMessageResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowMessage implements View.OnClickListener {

    /**
     * Holds the instance last built by getInstance; the static containerView is its root view.
     */
    private static WindowMessage windowMessage;
    private Context mContext;
    private Handler handler = new Handler();
    private ImageView close;
    private HamePageMessage hamePageMessage;
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;
    private Animation an_in, an_out;
    private LinearLayout sum_lin;
    private ListView list;
    /**
     * Rows shown by the list, in load order. Each page that returns items is appended after the
     * earlier ones.
     */
    private List<SystemMessageResult.CBean> datas = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Set once a page comes back with no items; after that, a scroll to the end only shows a
     * toast.
     */
    private boolean isOver = false;
    /**
     * Index of the page to request; it starts at 0 and is passed to GetMessage.
     */
    private int pagecode;
    private int asked, answered; // numbers of the latest page request and of the latest one answered

    WindowMessage(Context context, HamePageMessage hamePageMessage) {
        mContext = context;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // sumli, the close lookup and init all search inside containerView, so the inflation must
        // come first. init also starts the first page load.
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_message"), null);
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        init();

    }


    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowMessage = new WindowMessage(context, hamePageMessage);
        } else {
            windowMessage = null;
            containerView = null;
            windowMessage = new WindowMessage(context, hamePageMessage);
        }
        return containerView;
    }

    /**
     * 设置动画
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

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void init() {
        list = containerView.findViewById(MResource.getIdByName(mContext, "id", "list"));
        adapter = new ListAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                datas.get(position).getStatus().equals("0");
                // Tapping a row adds a web panel for that item's url and title to WindowHomePage.
                // Whatever the panel reports, its callback simply removes it.
                WindowHomePage.addView(WindowWeb.getInstance(mContext, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean isContinue) {
                        WindowHomePage.remove();
                    }
                }, datas.get(position).getUrl(), datas.get(position).getTitle()));
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            // 标志位，标志是否已滑到最后一行
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page loads only when the list comes to rest at the last row with no page on
                // its way, so a fling past the bottom asks once. isLastRow is cleared afterwards,
                // so the next load needs another scroll to the end.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && answered == asked) {
                    if (!isOver) {
                        // The index advances before the request. A failed page steps it back, so
                        // the next scroll asks for that page again; an empty page ends the list.
                        pagecode++;
                        getdata();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 当前ListView处于最底端
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && (totalItemCount > 0)) {
                    isLastRow = true;
                }

            }
        });

        // First load, for page 0. Until it is answered, asked is 1 and answered is 0, so scrolling
        // cannot start a second load.
        getdata();
    }


    @Override
    public void onClick(View v) {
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

    public void getdata() {
        // Each call takes the next request number. While answered trails asked, a load is in
        // flight and the scroll listener waits.
        final int request = ++asked;
        new AsyncTask<Void, Void, SystemMessageResult>() {

            @Override
            protected SystemMessageResult doInBackground(Void... params) {

                // pagecode is read on the worker thread. Since a new load waits for the previous
                // answer, this is the value set just before the call.
                return GetDataImpl.getInstance(mContext).GetMessage(pagecode);
            }

            @Override
            protected void onPostExecute(SystemMessageResult systemMessageResult) {
                super.onPostExecute(systemMessageResult);

                // Recorded before the result is checked, so an empty or null reply also frees the
                // list for the next scroll.
                answered = request;
                // Items are appended and the list refreshed, and a non-null result without items
                // marks the end. A null result turns pagecode 2 back into 1, so the next scroll
                // increments it and asks for page 2 again.
                if (systemMessageResult != null && systemMessageResult.getC() != null && systemMessageResult.getC().size() > 0) {
                    datas.addAll(systemMessageResult.getC());
                    adapter.notifyDataSetChanged();
                } else if (systemMessageResult != null) {
                    isOver = true;
                } else if (pagecode > 0) {
                    pagecode--;
                }
            }
        }.execute();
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
            // Item ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call and filled from datas at that position.
            View itemView = View.inflate(
                    mContext,
                    MResource.getIdByName(mContext, "layout", "system_message_item"), null);
            TextView title = itemView.findViewById(MResource.getIdByName(mContext, "id", "title"));
            title.setText(datas.get(position).getTitle());

            TextView time = itemView.findViewById(MResource.getIdByName(mContext, "id", "time"));
            time.setText(datas.get(position).getAddtime());

            TextView content = itemView.findViewById(MResource.getIdByName(mContext, "id", "content"));

            View view_p = itemView.findViewById(MResource.getIdByName(mContext, "id", "view_p"));
            // Only status "1" hides view_p and removes its space; any other status shows it.
            if (datas.get(position).getStatus().equals("1")) {
                view_p.setVisibility(View.GONE);
            } else {
                view_p.setVisibility(View.VISIBLE);
            }
            content.setText(datas.get(position).getContent());
            return itemView;
        }
    }
}
