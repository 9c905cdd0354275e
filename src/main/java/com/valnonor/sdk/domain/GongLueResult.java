/*
 * Rows and paging come from PageResult; GetDataImpl.GetGonglueDatas fills it by Gson with the
 * limit and page it is given.
 */
package com.valnonor.sdk.domain;

/**
 * A page of guides and news.
 */
public class GongLueResult extends PageResult<GongLueResult.ListsBean> {
    public static class ListsBean {
        /** "活动", "新闻" or "攻略" */
        private String tag;
        private String post_title;
        /**
         * Address of the article itself, kept as a plain string.
         */
        private String url;
        private String pic;
        private String time;

        public String getTag() {
            return tag;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getUrl() {
            return url;
        }

        public String getPic() {
            return pic;
        }

        public String getTime() {
            return time;
        }
    }
}
