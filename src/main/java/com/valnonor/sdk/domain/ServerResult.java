package com.valnonor.sdk.domain;

/**
 * A page of game servers, open or coming.
 */
public class ServerResult extends PageResult<ServerResult.ListsBean> {
    public static class ListsBean {
        private String day;
        private String hour;
        private String servername;
        /** Set by the panel on its end row; not part of the JSON. */
        public transient boolean isOver;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }
    }
}
