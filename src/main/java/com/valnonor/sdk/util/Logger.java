/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "valnonor";

    public static void msg(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
