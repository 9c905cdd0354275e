/*
 * Filled by Gson through GetDataImpl.GetMainDatas. Everything hangs under c, split into three
 * beans, and any part missing from the answer stays null.
 */
package com.valnonor.sdk.domain;

/**
 * The home page's data: the player (uinfo), this game's rebate and 乐游币 (ginfo) and its activity post.
 */
public class MainfragmentResult {
    /**
     * Status string of the answer, read apart from the data in c.
     */
    private String a;
    private CBean c;

    public String getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private UinfoBean uinfo;
        private GinfoBean ginfo;
        private PostBean post;

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public PostBean getPost() {
            return post;
        }

        public static class UinfoBean {
            private String nicename;
            private String avatar;
            /**
             * Money and fanli stay strings as sent, while lhb and lhb_get are ints.
             */
            private String money;
            /** "1" = verified */
            private String id_card;
            /** "1" = phone bound */
            private String mobile;

            public String getNicename() {
                return nicename;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getMoney() {
                return money;
            }

            public String getId_card() {
                return id_card;
            }

            public String getMobile() {
                return mobile;
            }
        }

        public static class GinfoBean {
            private String fanli;
            /**
             * As int fields, lhb and lhb_get read 0 when the answer leaves them out rather than
             * null, so an absent value looks the same as a zero.
             */
            private int lhb;
            private int lhb_get;

            public String getFanli() {
                return fanli;
            }

            public int getLhb() {
                return lhb;
            }

            public int getLhb_get() {
                return lhb_get;
            }
        }

        public static class PostBean {
            /**
             * Text for the activity post; url is the address it points to.
             */
            private String t_desc;
            private String url;

            public String getT_desc() {
                return t_desc;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
