/*
 * Rows and paging come from PageResult; each row is a claimed coupon, filled by Gson through
 * GetDataImpl.GetMyCouponList.
 */
package com.valnonor.sdk.domain;

/**
 * A page of the coupons the player has claimed.
 */
public class CouponMyListResult extends PageResult<CouponMyListResult.ListsBean> {
    public static class ListsBean {
        private String coupon_money;
        private String pay_money;
        /**
         * Called coupon_name here, while the claimable list in CouponListResult uses name for the
         * same kind of value.
         */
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
