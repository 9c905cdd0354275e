/*
 * Opens the gift and coupon lists as a signed-in player and checks rows, claims, paging and empty
 * states against the server. Gifts come five a page as the list is scrolled to its end, and a
 * claim turns the button into a code. Refresh starts again at page one. A claimed coupon leaves
 * the list and appears under my coupons. Some cases sleep on the wall clock or stop the server to
 * reach paging retries.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.GetDataImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The panels where the player claims things: gifts and coupons. */
public class ClaimPanelsTest extends SignedInGameTest {
    /**
     * The toast shown once a list's paging has nothing left.
     */
    private static final String END = "沒有更多数据";

    @Test
    public void giftsClaimCopyAndSoldOut() {
        ListView list = openList("valnonor_re3", "gift_list");
        assertEquals(5, count(list));
        View g2 = row(list, 1);
        assertEquals("冬至礼包", text(g2, "item_gift_name"));
        assertEquals("剩余75%", text(g2, "item_gift_surplus"));
        assertEquals("已有1人领取", text(g2, "item_gift_received"));
        // Claiming shows the code on the row and stores it on the server, which marks the gift
        // claimed.
        tap(g2, "item_gift_fuzhi");
        assertEquals("XC021037", text(row(list, 1), "item_gift_number"));
        GiftResult.ListsBean kept = GetDataImpl.getInstance(game).GetGiftDatas("1").getLists().get(1);
        assertEquals("1", kept.getGetstatus());
        assertEquals("XC021037", kept.getCode());

        // A second tap on a claimed gift copies the code instead of claiming again.
        tap(row(list, 1), "item_gift_fuzhi");
        assertEquals("XC021037", clipboard());
        assertEquals("复制成功，请尽早使用", toast());

        View g4 = row(list, 3); // all three codes taken
        assertEquals("已抢完", text(g4, "item_gift_fuzhi"));
        int toasts = ShadowToast.shownToastCount();
        // A sold-out gift's button does nothing: no toast appears and the server records no claim.
        tap(g4, "item_gift_fuzhi");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("0", GetDataImpl.getInstance(game).GetGiftDatas("1").getLists().get(3).getGetstatus());

        // Page two adds five rows, ten in all.
        scrollToEnd(list);
        assertEquals(10, count(list));
        assertEquals("周末礼包", text(row(list, 5), "item_gift_name"));
    }

    @Test
    public void giftPagesGoOnAfterAClaimThenEndWithToastAndRefreshRestarts() throws Exception {
        ListView list = openList("valnonor_re3", "gift_list");
        scrollToEnd(list);
        tap(row(list, 1), "item_gift_fuzhi"); // a claim leaves the paging where it was
        Thread.sleep(2100); // load-more waits 2 s (of the wall clock) between attempts
        scrollToEnd(list);
        // Page three still follows the claim and holds two rows, twelve in all.
        assertEquals(12, count(list));
        Thread.sleep(2100);
        scrollToEnd(list);
        // Page four is empty, so the end toast shows and no rows are added.
        assertEquals(END, toast());
        assertEquals(12, count(list));

        // Refresh drops the loaded pages and shows page one again.
        refresh();
        assertEquals(5, count(list));
        assertEquals("新手礼包", text(row(list, 0), "item_gift_name"));
    }

    @Test
    public void aClaimOutlivesARefreshAndAFailedPageIsAskedAgain() throws Exception {
        ListView list = openList("valnonor_re3", "gift_list");
        find(row(list, 1), "item_gift_fuzhi").performClick();
        refresh(); // before the claim is answered
        assertEquals(5, count(list));
        // The claim's late answer still reaches the refreshed row.
        assertEquals("XC021037", text(row(list, 1), "item_gift_number"));

        server.stop();
        scrollToEnd(list); // page 2 fails
        startServer();
        Thread.sleep(2100); // load-more waits 2 s (of the wall clock) between attempts
        // After the restart and the 2 s gap, the failed page two is asked again rather than
        // skipped, so there are ten rows.
        scrollToEnd(list);
        assertEquals(10, count(list));
        assertEquals("周末礼包", text(row(list, 5), "item_gift_name"));
    }

    @Test
    public void giftClaimRefusedByTheServerIsToasted() {
        ListView list = openList("valnonor_re3", "gift_list");
        GetDataImpl.getInstance(game).GetGiftReceive("g3"); // claimed elsewhere meanwhile
        // The server refuses the duplicate, so its message is toasted and the button still reads
        // unclaimed.
        tap(row(list, 2), "item_gift_fuzhi");
        assertEquals("您已领取过该礼包", toast());
        assertEquals("领取", text(row(list, 2), "item_gift_fuzhi"));
    }

    @Test
    public void couponsClaimAndMyCouponsPaged() {
        ListView list = openList("main_djq_more", "coupon_list");
        assertEquals(4, count(list));
        View first = row(list, 0);
        assertEquals("5", text(first, "coupon_number"));
        assertEquals("满30元可用", text(first, "need_number"));
        assertEquals("新人代金券", text(first, "discount_name"));
        assertEquals("星辰传说", text(first, "game_name"));
        assertEquals("有效期至:2027-01-31", text(first, "endtime"));
        // Tapping a row claims that coupon, and settle lets the call finish before the list is
        // read.
        list.performItemClick(first, 0, 0);
        settle();
        assertEquals("领取成功", toast());
        assertEquals(3, count(list));
        assertEquals("冬至代金券", text(row(list, 0), "discount_name"));
        // The server also lists three claimable coupons now.
        assertEquals(3, GetDataImpl.getInstance(game).GetCouponList().getC().getData().size());

        tap(null, "my_coupon");
        ListView mine = find(null, "coupon_list");
        assertEquals(5, count(mine)); // the latest claim first, then the six claimed before
        assertEquals("新人代金券", text(row(mine, 0), "discount_name"));
        assertEquals("星辰传说", text(row(mine, 0), "game_name"));
        assertEquals("梦回西游", text(row(mine, 1), "game_name"));
        // Page two adds the last two claims, and a third scroll hits the end.
        scrollToEnd(mine);
        assertEquals(7, count(mine));
        scrollToEnd(mine);
        assertEquals(END, toast());
    }

    @Test
    public void twoQuickClaimsEachRemoveTheirOwnCoupon() {
        ListView list = openList("main_djq_more", "coupon_list");
        // Both claims start before either is answered, and each must remove its own coupon, not
        // whatever sits at its index after the first removal.
        list.performItemClick(row(list, 2), 2, 2);
        list.performItemClick(row(list, 3), 3, 3); // before the first claim is answered
        settle();
        assertEquals(2, count(list));
        assertEquals("新人代金券", text(row(list, 0), "discount_name"));
        assertEquals("冬至代金券", text(row(list, 1), "discount_name"));
    }

    @Test
    public void emptyImageWithoutCouponsOrClaims() {
        signInAs("player2");
        ValnonorSDKAppService.gameid = "1002"; // a game with no coupons
        openList("main_djq_more", "coupon_list");
        // With nothing to claim and nothing claimed, the empty image replaces the list on both
        // tabs.
        assertEquals(View.VISIBLE, find(null, "image_null").getVisibility());
        assertEquals(View.GONE, find(null, "coupon_list").getVisibility());
        tap(null, "my_coupon");
        assertEquals(View.VISIBLE, find(null, "image_null").getVisibility());
        assertEquals(View.GONE, find(null, "coupon_list").getVisibility());
    }
}
