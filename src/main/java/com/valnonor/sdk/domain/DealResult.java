/*
 * Rows and paging come from PageResult; GetDataImpl.getdealdata fills it by Gson for the page it
 * asks for.
 */
package com.valnonor.sdk.domain;

/**
 * A page of accounts on sale.
 */
public class DealResult extends PageResult<DealResult.ListsBean> {
    public static class ListsBean {
        private String gamename;
        private String pic1;
        private String server;
        /**
         * Kept as the string sent, not parsed into a date.
         */
        private String time;
        /**
         * Kept as the string the platform sends; nothing here parses it as a number.
         */
        private String prices;
        private String title;
        /** "0" android, "1" ios, "2" both */
        private String devicetype;

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getServer() {
            return server;
        }

        public String getTime() {
            return time;
        }

        public String getPrices() {
            return prices;
        }

        public String getTitle() {
            return title;
        }

        public String getDevicetype() {
            return devicetype;
        }
    }
}
