/*
 * Filled by Gson from the platform's JSON through GetDataImpl.GetCouponList. The rows sit two
 * levels down, under c and then data, so c or data is null when the answer lacks them.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The coupons of this game that the player may still claim.
 */
public class CouponListResult {
    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * Coupon id, sent back as the "cid" parameter of GetDataImpl.ReceiveCouponOne to claim
             * this coupon.
             */
            private String cid;
            private String coupon_money;
            private String pay_money;
            private String name;
            private String gamename;
            private String end_time;

            public String getCid() {
                return cid;
            }

            public String getCoupon_money() {
                return coupon_money;
            }

            public String getPay_money() {
                return pay_money;
            }

            public String getName() {
                return name;
            }

            public String getGamename() {
                return gamename;
            }

            public String getEnd_time() {
                return end_time;
            }
        }
    }
}
