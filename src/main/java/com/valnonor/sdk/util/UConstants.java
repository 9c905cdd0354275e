package com.valnonor.sdk.util;

public class UConstants {
    /**
     * The platform API's base address; the system property valnonor.api points it elsewhere, such
     * as at the stand-in server on this machine.
     */
    public static final String BASE_URL = System.getProperty("valnonor.api", "http://api.sdk.example/");
    /** The customer-service page, on the API's base address. */
    public static final String WEBVIEW_KEFU = BASE_URL + "appview/Kefu/index";
}
