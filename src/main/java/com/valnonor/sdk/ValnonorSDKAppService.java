package com.valnonor.sdk;

import com.valnonor.sdk.domain.UserInfo;

/**
 * The signed-in session that the side panels read and change: the player, the game, the float and
 * quick-login switches, and the state of a running payment.
 */
public class ValnonorSDKAppService {
    public static UserInfo userinfo;
    public static String gameid;
    public static boolean isLogin = false;
    public static boolean isopenfloat = true;
    public static boolean isQuickLogin = false;
    public static boolean isCloseQuick = false;
    public static int PayResult = 0;
    public static boolean PaySure = false;
}
