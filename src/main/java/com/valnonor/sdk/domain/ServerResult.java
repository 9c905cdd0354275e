package com.valnonor.sdk.domain;

import java.util.List;

/**
 * A page of game servers, open or coming.
 */
public class ServerResult {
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
