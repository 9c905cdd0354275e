/*
 * Every public method passes a path and name/value pairs to one of two runners. get blocks, so it
 * must be called off the main thread, as the dialogs do from their AsyncTasks; async runs the
 * request in its own AsyncTask and answers a ValnonorCallback. Both end in post, which reads the
 * username and gameid from the static session in ValnonorSDKAppService at call time and parses
 * with one shared Gson. The session must be filled before any call: a null userinfo throws inside
 * post and so comes back as null or as onFail.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.CouponMyListResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.FloatTrumpetResult;
import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.domain.SystemMessageResult;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The platform API calls: each is a form POST to UConstants.BASE_URL + path carrying the signed-in
 * username and the game id, answered in JSON. Synchronous calls give null when the call fails.
 */
public class GetDataImpl {
    private static GetDataImpl instance;
    /**
     * One Gson for every parse; fromJson fills fields by matching names to the JSON keys.
     */
    private final Gson gson = new Gson();

    private GetDataImpl() {
    }

    public static GetDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    public MainfragmentResult GetMainDatas() {
        return get("sdkapi/main", MainfragmentResult.class);
    }

    public GongLueResult GetGonglueDatas(String limit, String page) {
        return get("sdkapi/gonglue", GongLueResult.class, "limit", limit, "page", page);
    }

    /**
     * The callback variants report through ValnonorCallback instead of returning null.
     */
    public void getLhb(ValnonorCallback<ABCResult> callback) {
        async("sdkapi/lhb", ABCResult.class, callback);
    }

    public void payForPtb(String type, String amount, ValnonorCallback<Result> callback) {
        async("sdkapi/pay", Result.class, callback, "type", type, "amount", amount);
    }

    public CouponListResult GetCouponList() {
        return get("sdkapi/coupons", CouponListResult.class);
    }

    public ABCResult ReceiveCouponOne(String cid) {
        return get("sdkapi/coupon/receive", ABCResult.class, "cid", cid);
    }

    public CouponMyListResult GetMyCouponList(String page) {
        return get("sdkapi/coupon/mine", CouponMyListResult.class, "page", page);
    }

    public DealResult getdealdata(String page) {
        return get("sdkapi/deal", DealResult.class, "page", page);
    }

    /** Always answers: a failed call gives code 0 with a message. */
    public ResultCode identify(String json) {
        ResultCode result = get("sdkapi/identify", ResultCode.class, "data", json);
        if (result == null) {
            result = new ResultCode();
            result.data = "认证失败，请稍后再试";
        }
        return result;
    }

    public SystemMessageResult GetMessage(int page) {
        // The int page is turned into a string, since post takes only string values.
        return get("sdkapi/message", SystemMessageResult.class, "page", "" + page);
    }

    public ServerResult getServertime(String page, String is_display) {
        return get("sdkapi/server", ServerResult.class, "page", page, "is_display", is_display);
    }

    public FloatTrumpetResult GetTrumpetList() {
        return get("sdkapi/trumpet", FloatTrumpetResult.class);
    }

    public GiftResult GetGiftDatas(String page) {
        return get("sdkapi/gift", GiftResult.class, "page", page);
    }

    public GiftReceiveResult GetGiftReceive(String id) {
        return get("sdkapi/gift/receive", GiftReceiveResult.class, "id", id);
    }

    public ABCResult changePassword(String oldpwd, String newpwd) {
        return get("sdkapi/password", ABCResult.class, "oldpwd", oldpwd, "newpwd", newpwd);
    }

    public ABCResult renameTrumpet(String trumpet, String nickname) {
        return get("sdkapi/trumpet/rename", ABCResult.class, "trumpet", trumpet, "nickname", nickname);
    }

    public ABCResult cancelAccount(String password) {
        return get("sdkapi/cancel", ABCResult.class, "password", password);
    }

    /** post, with null for any failure. */
    private <T> T get(String path, Class<T> type, String... params) {
        // Any exception from post becomes null, so callers test for null rather than catch. This
        // covers a null session, a network or HTTP error, and an unparsable or empty answer.
        try {
            return post(path, type, params);
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs post in an AsyncTask and answers the callback on the main thread. */
    private <T> void async(final String path, final Class<T> type, final ValnonorCallback<T> callback, final String... params) {
        // Typed Object so doInBackground can return either the parsed answer or the exception it
        // caught.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return post(path, type, params);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread, so either callback method may touch
                // views.
                if (result instanceof Exception) {
                    callback.onFail((Exception) result);
                } else {
                    callback.onSuccess(type.cast(result));
                }
            }
        }.execute();
    }

    /** Form POST of username, gameid and params (name, value, ...) to BASE_URL + path; parses the JSON answer. */
    private <T> T post(String path, Class<T> type, String... params) throws Exception {
        // The session pair always comes first: with the params "page", "2" the body reads
        // username=…&gameid=…&page=2.
        StringBuilder body = new StringBuilder("username=" + encode(ValnonorSDKAppService.userinfo.username)
                + "&gameid=" + encode(ValnonorSDKAppService.gameid));
        // params must come as name, value pairs. Names go in unencoded and only values are
        // encoded, and an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(UConstants.BASE_URL + path).openConnection();
        try {
            // Ten seconds each for connecting and for reading; a timeout throws and ends as null
            // or onFail.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // setDoOutput(true) with a written body makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an error status such as 404 or 500, so those answers are
            // never parsed.
            Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            T result = gson.fromJson(in, type);
            in.close();
            // Gson gives null for an empty body. Turning that into an exception keeps null as the
            // single failure signal of get and sends it to onFail in async.
            if (result == null) {
                throw new Exception("empty answer from " + path);
            }
            return result;
        } finally {
            // Runs on success and on every exception.
            conn.disconnect();
        }
    }

    private static String encode(String value) throws Exception {
        // A null value is sent as empty, so a null gameid gives "gameid=". Under URLEncoder's form
        // encoding, spaces become "+".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
