/*
 * Reads the title and url extras from the starting Intent once, in onCreate, shows the title, and
 * loads the url in a WebView with JavaScript on. The cancel image just finishes the activity.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * Shows a web page (extras "title" and "url") full screen with a title bar and a cancel button.
 */
public class FloatWebActivity extends Activity {
    private WebView wv_content;
    private ImageView iv_cancel;
    private TextView tv_charge_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_sdk_float_h5"));
        wv_content = findViewById(MResource.getIdByName(this, "id", "wv_content"));
        iv_cancel = findViewById(MResource.getIdByName(this, "id", "iv_cancel"));
        tv_charge_title = findViewById(MResource.getIdByName(this, "id", "tv_charge_title"));
        tv_charge_title.setText(getIntent().getStringExtra("title"));
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv_content.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps followed http and https links inside this WebView rather
        // than handing them to another app.
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) pages stay in this WebView; other schemes are not loaded.
                return !(url.startsWith("http:") || url.startsWith("https:"));
            }
        });
        // Loaded last, after the client is set, so the first page's own links already pass through
        // shouldOverrideUrlLoading.
        wv_content.loadUrl(getIntent().getStringExtra("url"));
    }
}
