package com.valnonor.sdk.domain;

/**
 * Answer of a gift claim: a "1" with the code c, else "0" and the message b.
 */
public class GiftReceiveResult {
    private String a;
    private String b;
    private String c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
