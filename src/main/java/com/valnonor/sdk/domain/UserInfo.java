package com.valnonor.sdk.domain;

/**
 * The signed-in account: its username and the trumpet (sub-account) it plays with.
 */
public class UserInfo {
    public String username;
    public String trumpetusername;
}
