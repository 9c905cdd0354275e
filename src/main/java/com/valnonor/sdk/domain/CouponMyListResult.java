package com.valnonor.sdk.domain;

import java.util.List;

/**
 * A page of the coupons the player has claimed.
 */
public class CouponMyListResult {
    private List<ListsBean> lists;
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public static class ListsBean {
        private String coupon_money;
        private String pay_money;
        private String coupon_name;
        private String gamename;
        private String end_time;

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getGamename() {
            return gamename;
        }

        public String getEnd_time() {
            return end_time;
        }
    }
}
