/*
 * Shows the account name in a warning, takes the password, and sends it through
 * GetDataImpl.cancelAccount in an AsyncTask. On an answer of "1" it signs the session out, removes
 * the float ball and the panels through FloatViewImpl.hidFloat, and closes. Any other answer only
 * shows its message, and a null answer from a failed call shows a connection toast.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

/**
 * Cancels (deletes for good) the signed-in account after the password is given again.
 */
public class CancellationActivity extends Activity implements View.OnClickListener {
    private TextView cancellation_tips;
    private EditText et_cancel_password;
    private Button btn_cancellation;
    private ImageView cancellation_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_cancellation"));
        cancellation_tips = findViewById(MResource.getIdByName(this, "id", "cancellation_tips"));
        et_cancel_password = findViewById(MResource.getIdByName(this, "id", "et_cancel_password"));
        btn_cancellation = findViewById(MResource.getIdByName(this, "id", "btn_cancellation"));
        cancellation_back = findViewById(MResource.getIdByName(this, "id", "cancellation_back"));
        // Reads ValnonorSDKAppService.userinfo, so the activity must be started only while a user
        // is signed in; a null userinfo throws here.
        cancellation_tips.setText("注销后，账号 " + ValnonorSDKAppService.userinfo.username
                + " 及其全部数据将被永久删除，无法恢复。请输入密码确认注销。");
        btn_cancellation.setOnClickListener(this);
        cancellation_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no return after finish, but the branch below cannot match the same view.
        if (v.getId() == cancellation_back.getId()) {
            finish();
        }
        if (v.getId() == btn_cancellation.getId()) {
            final String password = et_cancel_password.getText().toString();
            // Only emptiness is checked here; the platform decides whether the password is right.
            if (password.isEmpty()) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            new AsyncTask<Void, Void, ABCResult>() {
                @Override
                protected ABCResult doInBackground(Void... params) {
                    // Runs off the main thread; GetDataImpl.get turns any failure into null.
                    return GetDataImpl.getInstance(CancellationActivity.this).cancelAccount(password);
                }

                @Override
                protected void onPostExecute(ABCResult result) {
                    super.onPostExecute(result);
                    if (result == null) {
                        Toast.makeText(CancellationActivity.this, "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(CancellationActivity.this, result.getB(), Toast.LENGTH_SHORT).show();
                    if ("1".equals(result.getA())) {
                        // The account is gone: signed out, the ball and the panels close.
                        ValnonorSDKAppService.isLogin = false;
                        // Runs after isLogin is cleared, so a later ShowFloat on any remaining
                        // FloatViewImpl adds no ball.
                        FloatViewImpl.hidFloat();
                        finish();
                    }
                }
            }.execute();
        }
    }
}
