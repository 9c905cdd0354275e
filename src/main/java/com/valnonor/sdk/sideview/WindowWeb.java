/*
 * Shows a titled web page in a slide-in panel and routes link clicks either into the page or out
 * to other apps. getInstance builds a new instance each call; the constructor inflates the layout,
 * loads the animations, plays the enter animation and runs initview. initview wires the close
 * button, sets up the WebView and its clients, then loads the given url. Closing plays the exit
 * animation and reports false through HamePageMessage after 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

class WindowWeb {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Root of the most recently built panel; being static, each construction replaces it.
     */
    private static LinearLayout containerView;
    private static WindowWeb windowweb;
    private HamePageMessage hamePageMessage;
    private Animation an_in, an_out;
    private RelativeLayout sum_lin;
    /**
     * File-chooser callbacks stored by the WebChromeClient below: uploadMessage for the
     * openFileChooser overloads, uploadMessageAboveL for onShowFileChooser.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private WebView wv;
    private ImageView iv_cancel;
    private TextView tv_charge_title;
    private String url;
    private String title;
    private Handler handler = new Handler();

    /**
     * The url and title are kept in fields because initview reads them after inflation;
     * containerView must exist before sumli and initview search inside it.
     */
    WindowWeb(Context context, HamePageMessage hamePageMessage, String url, String title) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = context;
        this.url = url;
        this.title = title;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "valnonor_sdk_float_h5"), null);
        initanimation();
        sumli();
        initview();
    }

    /**
     * Either branch ends with a new WebView panel built for the given url and title, and that
     * panel's root is returned.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage, String url, String title) {
        if (containerView == null) {
            windowweb = new WindowWeb(context, hamePageMessage, url, title);
        } else {
            windowweb = null;
            containerView = null;
            windowweb = new WindowWeb(context, hamePageMessage, url, title);
        }
        return containerView;
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    /**
     * WindowHomePage.bottom selects which enter/exit animation pair is loaded; fill-after holds
     * the final frame when an animation ends.
     */
    private void initanimation() {
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }

    private void initview() {
        wv = containerView.findViewById(MResource.getIdByName(mContext, "id", "wv_content"));
        iv_cancel = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_cancel"));
        tv_charge_title = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_charge_title"));
        tv_charge_title.setText(title);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button blocks repeat taps while the exit animation and the 500 ms
                // delayed message are pending.
                iv_cancel.setClickable(false);
                sum_lin.setAnimation(an_out);
                sum_lin.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hamePageMessage.sendMessage(false);
                    }
                }, 500);
            }
        });
        WebSettings settings = wv.getSettings();
        // Wide viewport together with overview mode makes the page lay out at its declared width
        // and then zoom out to fit the view.
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads carry no @Override and only store the callback they
            // receive.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app has taken over the file chooser
                // request.
                uploadMessageAboveL = filePathCallback;
                return true;
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                view.loadUrl(url);
                return true;
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        // The app cache is off while DOM storage is on, so pages can use localStorage.
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
        // This client replaces the one set just above, so the scheme routing below decides how
        // link clicks are handled.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load http and https links.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // A link such as "tel:123" opens the dialer with that number, and the WebView does
                // not navigate.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        // NEW_TASK lets startActivity work when mContext is not an Activity; any
                        // failure, such as no app handling the intent, is only printed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // "mqqapi:" links do not start with "mqq:", so at most one of these two branches
                // fires for any given link.
                if (url.startsWith("mqq:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any scheme not handled above is swallowed: returning true keeps the WebView from
                // trying to load it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Loading happens last, so the first request already goes through the settings and clients
        // configured above.
        wv.loadUrl(url);
    }

}
