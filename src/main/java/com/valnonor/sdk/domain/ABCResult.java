package com.valnonor.sdk.domain;

/**
 * Plain answer of the platform: a "1" on success, "0" on a refusal; b is the message.
 */
public class ABCResult {
    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
