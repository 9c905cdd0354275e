package com.valnonor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

public class Util {
    /** The action that the platform's own app answers. */
    public static final String ACTION_PLATFORM = "com.valnonor.platform.SDK_ACTION";

    /**
     * Hands an action (the bundle's actionId and its arguments) to the platform's app as an Intent
     * whose extras are the bundle. Where no app takes it, the player is told.
     */
    public static void sendmessage(Context context, Bundle bundle) {
        Intent intent = new Intent(ACTION_PLATFORM);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "请先安装平台客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Loads the picture at url into view off the main thread. kind says what it is (0 guide
     * picture, 1 avatar, 2 deal icon); all kinds load alike. A picture that can't be had leaves the
     * view as it is.
     */
    public static void loadImage(final String url, final ImageView view, int kind) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Logger.msg("loadImage " + url + ": " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
