package com.valnonor.sdk.domain;

/**
 * Answer of an order request: z 1 with c = the cashier address to open, else z 0 and the message b.
 */
public class Result {
    private int z;
    private String b;
    private String c;

    public int getZ() {
        return z;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
