/*
 * Shows a customer-service panel whose WebView loads a service page, with a signed query of game
 * id, username and login time. The WebView client keeps http and https links in the page. It hands
 * weixin links to an outside app, opens the dialer for tel links, copies the decoded text of
 * wancopy links to the clipboard, and opens a QQ chat for mqq links when QQ is installed. A
 * feedback text starts CancellationActivity. The back button slides the panel out and reports
 * false after 500 ms. As with the other side panels, getInstance rebuilds the panel on every call.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

class WindowKeFu implements View.OnClickListener {
    /**
     * Holds the instance last built by getInstance; the static containerView is its root view.
     */
    private static WindowKeFu windowKeFu;
    private Handler handler = new Handler();
    private Context mContext;
    private HamePageMessage hamePageMessage;
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private Animation an_in, an_out;
    private LinearLayout sum_lin;
    private ImageView back;
    private TextView fragment_kefu_feedback;
    private WebView wv;

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private static final int FILECHOOSER_RESULTCODE = 1000;

    /**
     * Views are looked up only after containerView is inflated. initanimation must run before
     * sumli, because sumli starts an_in straight away. init runs last: it sets up the WebView and
     * starts loading the signed page.
     */
    WindowKeFu(final Context context, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout)
                inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_ke_fu"), null);
        initanimation();
        sumli();
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        fragment_kefu_feedback = containerView.findViewById(MResource.getIdByName(mContext, "id", "fragment_kefu_feedback"));
        wv = containerView.findViewById(MResource.getIdByName(mContext, "id", "kefu_webview"));
        fragment_kefu_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CancellationActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from the captured context even
                // when that context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        init();
    }

    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowKeFu = new WindowKeFu(context, hamePageMessage);
        } else {
            windowKeFu = null;
            containerView = null;
            windowKeFu = new WindowKeFu(context, hamePageMessage);
        }
        return containerView;
    }

    public void init() {
        // This client is replaced by the one set a few lines below, so the URL routing there is
        // what takes effect.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // JavaScript and DOM storage are enabled for the loaded page.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setAppCacheEnabled(false); //不缓存
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load ordinary web links itself. Every other
                // scheme below ends in true, so the WebView never tries to load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // 处理weixin链接
                if (url.startsWith("weixin://")) {
                    // Hands the link to whichever app handles this scheme, then steps the WebView
                    // back one page. With no such app the failure is only logged.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    wv.goBack();
                    return true;
                }
                //调起拨号
                if (url.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. This branch does not return, so control falls through the later
                    // checks to the final return true.
                    try {
                        Intent localIntent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(localIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //复制链接中的文本到剪贴板
                if (url.startsWith("wancopy://?")) {
                    String str = toUrlDecoder(url);
                    ClipboardManager myClipboard
                            = (ClipboardManager) mContext.getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    ClipData myClip
                            = ClipData.newPlainText("simple text", str.substring(11, str.length()));
                    Toast.makeText(mContext, str.substring(11, str.length()), Toast.LENGTH_SHORT).show();
                    myClipboard.setPrimaryClip(myClip);
                    return true;
                }

                if (url.startsWith("mqq:")) {//先判断是否安装QQ
                    if (isQQClientAvailable(mContext)) {
                        String qqurl = "mqqwpa://im/chat?chat_type=wpa&uin=" + url.substring(6, url.length());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "未安装手机qq", Toast.LENGTH_SHORT).show();
                    }
                }

                // Any scheme not matched above ends here and is kept out of the WebView, as do
                // tel: and mqq: links after they are handled.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // The query added by url() gives the page the game id and username, with a sign over them.
        wv.loadUrl(url(UConstants.WEBVIEW_KEFU));

    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        // Starting an_in here is why the constructor calls initanimation before sumli.
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    /**
     * 设置动画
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

    @Override
    public void onClick(View v) {
        // Only back registers this listener, so no id check is made. The panel slides out and the
        // caller is told false after 500 ms.
        back.setClickable(false);
        sum_lin.setAnimation(an_out);
        sum_lin.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hamePageMessage.sendMessage(false);
            }
        }, 500);
    }

    /**
     * Returns an empty string only if UTF-8 is reported unsupported. Text with a malformed % escape
     * is returned undecoded.
     */
    public static String toUrlDecoder(String encoded) {
        String decoded = "";
        try {
            // The bytes are re-read as UTF-8, which leaves the text unchanged when the default
            // charset is UTF-8, as on Android. URLDecoder then turns %XX escapes into characters
            // and + into spaces.
            decoded = new String(encoded.getBytes(), "UTF-8");
            decoded = URLDecoder.decode(decoded, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        return decoded;
    }

    /**
     * 拼接URL
     */
    public String url(String url) {
        // logintime is the current time in whole seconds. Cutting the last three digits of a
        // millisecond count such as 1234567890123 leaves 1234567890.
        String ts = String.valueOf(System.currentTimeMillis());
        String logintime = ts.substring(0, ts.length() - 3);
        // The MD5 sign covers username, app key and logintime in that order. The query repeats
        // username and logintime but does not carry the key itself.
        String sign = "username=" + ValnonorSDKAppService.userinfo.username + "&appkey=YOUR_APP_KEY&logintime=" + logintime;
        sign = Md5Util.md5(sign);
        String params = "?gameid=" + ValnonorSDKAppService.gameid + "&username=" + ValnonorSDKAppService.userinfo.username + "&logintime=" + logintime + "&sign=" + sign + "&device=android";
        return url + params;
    }

    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans the installed packages and returns true at the first match with either QQ package
        // name, compared case-insensitively. A null list, or no match, gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
