/*
 * Unlike the PageResult types, it carries no page numbers: GetDataImpl.GetMessage sends the page,
 * and the messages come back in c, filled by Gson.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * A page of system messages.
 */
public class SystemMessageResult {
    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {
        /**
         * Each field is kept as the string the platform sends, addtime included.
         */
        private String status;
        private String url;
        private String title;
        private String addtime;
        private String content;

        public String getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getContent() {
            return content;
        }
    }
}
