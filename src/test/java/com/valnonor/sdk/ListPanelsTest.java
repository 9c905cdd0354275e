package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valnonor.sdk.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The list panels: guides, servers, account trading and messages. */
public class ListPanelsTest extends SignedInGameTest {
    /**
     * The toast a panel shows when a scroll asks for more after the last page; the scroll that
     * loads the last page shows no toast yet, only the one after it does.
     */
    private static final String END = "沒有更多数据";

    @Test
    public void guidesListAndARowOpensIt() {
        ListView list = openList("main_gonglue_more", "fragment_gonglue_list");
        assertEquals(6, count(list));
        View first = row(list, 0);
        assertEquals("冬至限定坐骑免费领", text(first, "item_gonglue"));
        assertEquals("活动", text(first, "item_gonglue_text"));
        assertEquals("2026-12-16", text(first, "item_gonglue_time"));
        // The row's address comes from the data and is made absolute on the server's own URL, so
        // the expected address is built from server.url().
        click(list, 1);
        assertWeb("资讯攻略", server.url() + "appview/Post/detail?id=201");
        // link() asserts the page's WebViewClient takes over the tel: link, and the started
        // activity carries it as its data, so the panel hands such links to another app.
        link(find(null, "wv_content"), "tel:4008001234");
        assertEquals("tel:4008001234", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void serversInOpenAndSoonTabs() {
        ListView list = openList("valnonor_re2", "sever_list");
        assertEquals(8, count(list));
        View first = row(list, 0);
        assertEquals("12-17", text(first, "item_time_day"));
        assertEquals("10:00", text(first, "item_time_hour"));
        assertEquals("S20 昆仑", text(first, "item_server_number"));
        // The upcoming tab asks for the other is_display value; its 5 servers fit one page of 8,
        // so the end row is added at once: 5 + 1 = 6.
        tap(null, "soon_text");
        assertEquals(6, count(list)); // 5 servers, one page, then the end row
        assertEquals("S21 蓬莱", server(list, 0));
        assertEquals("S25 天玑", server(list, 4));
        // Switching back reloads the open servers from page 1 rather than keeping the upcoming
        // rows.
        tap(null, "Already_text");
        assertEquals(8, count(list));
        assertEquals("S20 昆仑", server(list, 0));
    }

    @Test
    public void serverTabsShowOnlyTheLatestAnswer() {
        ListView list = openList("valnonor_re2", "sever_list");
        // performClick without settle leaves the upcoming request queued, so both answers arrive
        // in the same settle and only the open list may be shown.
        find(null, "soon_text").performClick();
        tap(null, "Already_text"); // before the upcoming servers come
        assertEquals(8, count(list));
        assertEquals("S20 昆仑", server(list, 0));

        // With the server stopped, the tab switch still clears the old rows and no answer refills
        // them, so even a scroll finds no child views.
        server.stop();
        tap(null, "soon_text"); // cleared, and nothing comes
        list.scrollListBy(300);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void dealsListAndTheyGoToThePlatformApp() throws Exception {
        // Registers an activity for Util.ACTION_PLATFORM, so the panel's intents resolve and
        // getNextStartedActivity returns them.
        installPlatformApp();

        ListView list = openList("valnonor_re4", "deal_list");
        assertEquals(5, count(list));
        View first = row(list, 0);
        assertEquals("V8满级号，全套神装", text(first, "item_title"));
        assertEquals("星辰传说", text(first, "item_gamename"));
        assertEquals("区服:双线1服", text(first, "item_server"));
        assertEquals("上架时间:2026-12-16", text(first, "item_time"));
        assertEquals("¥88", text(first, "item_value"));
        // devices() reads which of the two platform icons are visible; rows 0 to 2 cover android
        // only, ios only and both.
        assertEquals("android", devices(first));
        assertEquals("ios", devices(row(list, 1)));
        assertEquals("android ios", devices(row(list, 2)));

        // The header entry and a row both start the platform app with actionId 3; the deal extra
        // tells them apart: 2 for the entry, 1 for a row.
        tap(null, "deal_re1");
        assertPlatformDeal(2);
        click(list, 0);
        assertPlatformDeal(1);
    }

    @Test
    public void messagesPageFromZeroAndARowOpensIt() {
        ListView list = openList("message_lin", "list");
        // The first page holds messages numbered 25 down to 16, so the newest come first.
        assertEquals(10, count(list));
        View first = row(list, 0);
        assertEquals("系统维护公告（25）", text(first, "title"));
        assertEquals("2026-12-17 09:00", text(first, "time"));
        assertEquals("这是第25条系统消息，详情请点击查看。", text(first, "content"));
        // The scroll asks for page 1: 10 + 10 = 20 rows, and row 10 is message 15.
        scrollToEnd(list);
        assertEquals(20, count(list));
        assertEquals("系统维护公告（15）", text(row(list, 10), "title"));
        click(list, 12);
        assertWeb("礼包领取提醒（13）", server.url() + "appview/Message/detail?id=512");
    }

    @Test
    public void pagingStopsAfterTheLastPage() {
        // guides: 14 in pages of 6
        ListView guides = openList("main_gonglue_more", "fragment_gonglue_list");
        // Guides: 6, then 12, then 14 rows, because the third page holds only 14 - 12 = 2.
        scrollToEnd(guides);
        assertEquals(12, count(guides));
        assertEquals("充值返利活动说明", text(row(guides, 6), "item_gonglue"));
        scrollToEnd(guides);
        assertEquals(14, count(guides));
        assertNull(toast());
        scrollToEnd(guides);
        assertEquals(14, count(guides));
        assertEquals(END, toast());

        // deals: 12 in pages of 5; the last row carries the end line
        ShadowToast.reset();
        tap(homePage(), "valnonor_re4");
        ListView deals = find(null, "deal_list");
        scrollToEnd(deals);
        assertEquals(10, count(deals));
        scrollToEnd(deals);
        assertEquals(12, count(deals));
        // Only the last loaded deal shows the end line; row 10 is on the last page but is not its
        // last row.
        assertEquals(View.GONE, find(row(deals, 10), "item_server_xian").getVisibility());
        assertEquals(View.VISIBLE, find(row(deals, 11), "item_server_xian").getVisibility());
        assertNull(toast());
        scrollToEnd(deals);
        assertEquals(12, count(deals));
        assertEquals(END, toast());

        // messages: 25 in pages of 10; the empty page after them adds nothing
        tap(homePage(), "message_lin");
        ListView messages = find(null, "list");
        // Messages: pages 0, 1 and 2 give 10, 20 and 25 rows; page 3 comes back empty, adds no row
        // and shows no end row.
        scrollToEnd(messages);
        scrollToEnd(messages);
        assertEquals(25, count(messages));
        scrollToEnd(messages);
        assertEquals(25, count(messages));
        // Row 24 is message 1, since the numbers count down from 25.
        assertEquals("账号安全提醒（1）", text(row(messages, 24), "title"));
    }

    @Test
    public void serversEndRowAfterTheLastPage() {
        ListView list = openList("valnonor_re2", "sever_list");
        // Servers: 8 and then 16 rows; the third page has 20 - 16 = 4, and the end row follows
        // them.
        scrollToEnd(list);
        assertEquals(16, count(list));
        scrollToEnd(list);
        assertEquals(21, count(list)); // 20 servers and the end row
        assertEquals("S1 烈焰", server(list, 19));
        View end = row(list, 20);
        // The end row hides the divider and the end line that server rows use.
        assertEquals(View.GONE, find(end, "item_server_li1").getVisibility());
        assertEquals(View.GONE, find(end, "item_server_xian").getVisibility());
        assertNull(toast());
        scrollToEnd(list);
        assertEquals(21, count(list));
        assertEquals(END, toast());
    }

    @Test
    public void pullToRefreshRestartsAtPageOne() {
        // guides read to the end: a refresh shows page 1 alone, and paging goes on from page 2
        ListView guides = openList("main_gonglue_more", "fragment_gonglue_list");
        scrollToEnd(guides);
        scrollToEnd(guides);
        // After the end toast, a refresh starts again at page 1 with 6 rows; the next scroll must
        // load page 2, not stop at the end.
        refresh();
        assertEquals(6, count(guides));
        assertEquals("冬至限定坐骑免费领", text(row(guides, 0), "item_gonglue"));
        scrollToEnd(guides);
        assertEquals(12, count(guides));
        assertEquals("充值返利活动说明", text(row(guides, 6), "item_gonglue"));

        // servers after the end row
        tap(homePage(), "valnonor_re2");
        ListView servers = find(null, "sever_list");
        scrollToEnd(servers);
        scrollToEnd(servers);
        refresh();
        assertEquals(8, count(servers));
        assertEquals("S20 昆仑", server(servers, 0));
        scrollToEnd(servers);
        assertEquals(16, count(servers));

        // deals
        tap(homePage(), "valnonor_re4");
        ListView deals = find(null, "deal_list");
        scrollToEnd(deals);
        refresh();
        assertEquals(5, count(deals));
        assertEquals("V8满级号，全套神装", text(row(deals, 0), "item_title"));
    }

    private String server(ListView list, int i) {
        return text(row(list, i), "item_server_number");
    }

    /**
     * Gives "android", "ios", "android ios" or an empty string; trim drops the space left when
     * only android shows.
     */
    private String devices(View deal) {
        boolean android = find(deal, "item_android").getVisibility() == View.VISIBLE;
        boolean ios = find(deal, "item_ios").getVisibility() == View.VISIBLE;
        return ((android ? "android " : "") + (ios ? "ios" : "")).trim();
    }

    /**
     * Passes the row index as both position and id; row() builds a fresh view through the adapter,
     * and settle lets the opened panel load.
     */
    private void click(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
        settle();
    }

    private void assertPlatformDeal(int deal) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Util.ACTION_PLATFORM, intent.getAction());
        Bundle extras = intent.getExtras();
        assertEquals(3, extras.getInt("actionId"));
        assertEquals(deal, extras.getInt("deal"));
        // The gid is the game id that SignedInGameTest signs in with.
        assertEquals("1001", extras.getString("gid"));
    }
}
