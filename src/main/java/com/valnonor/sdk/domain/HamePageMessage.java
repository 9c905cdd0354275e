/*
 * Home-page callback; FloatViewImpl re-shows its ball and ignores isgone.
 */
package com.valnonor.sdk.domain;

public interface HamePageMessage {
    void sendMessage(boolean isgone);
}
