package com.valnonor.sdk.util;

public class UConstants {
    /**
     * The platform API's base address; the system property valnonor.api points it elsewhere, such
     * as at the stand-in server on this machine.
     */
    public static String BASE_URL = System.getProperty("valnonor.api", "http://api.sdk.example/");
    /** The customer-service page. */
    public static final String WEBVIEW_KEFU = "http://api.sdk.example/appview/Kefu/index";
}
