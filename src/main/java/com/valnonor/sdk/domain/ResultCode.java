package com.valnonor.sdk.domain;

/**
 * Answer of the real-name check: code 1 = verified; data is the message.
 */
public class ResultCode {
    public int code;
    public String data;
}
