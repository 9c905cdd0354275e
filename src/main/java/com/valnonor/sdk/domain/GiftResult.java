package com.valnonor.sdk.domain;

/**
 * A page of gift packs.
 */
public class GiftResult extends PageResult<GiftResult.ListsBean> {
    public static class ListsBean {
        private String id;
        /** "1" when this player has claimed it */
        private String getstatus;
        /** this player's code, "" when not claimed */
        private String code;
        /** remaining codes in percent, an integer */
        private String percentage;
        private String excerpt;
        private String name;
        private String part_num;

        public String getId() {
            return id;
        }

        public String getGetstatus() {
            return getstatus;
        }

        public void setGetstatus(String getstatus) {
            this.getstatus = getstatus;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPercentage() {
            return percentage;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getName() {
            return name;
        }

        public String getPart_num() {
            return part_num;
        }
    }
}
