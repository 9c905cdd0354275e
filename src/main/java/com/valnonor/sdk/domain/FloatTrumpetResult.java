/*
 * Filled by Gson through GetDataImpl.GetTrumpetList; the list c holds one entry per trumpet, and a
 * is the answer's status string.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The player's trumpets (sub-accounts).
 */
public class FloatTrumpetResult {
    private String a;
    private List<CBean> c;

    public String getA() {
        return a;
    }

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {
        private String nickname;
        private String username;

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }

        /**
         * The only setter, so a row's nickname can change in place while its username stays as
         * loaded.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
