package com.valnonor.sdk.domain;

/**
 * Handed to the game's logout listener when the player switches account.
 */
public class LogoutcallBack {
    public String username;
}
