package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Looks resource ids up by name, so the SDK's resources work wherever they are merged into the app.
 */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
