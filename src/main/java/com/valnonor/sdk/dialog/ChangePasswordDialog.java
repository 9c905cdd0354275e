/*
 * Checks the three password fields on the main thread, then sends the old and new password through
 * GetDataImpl.changePassword in an AsyncTask so the network call stays off the main thread. The
 * answer arrives in onPostExecute, where its message b is shown in every case and only an a of "1"
 * closes the dialog. A null answer means the call failed, and the dialog stays open.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

/**
 * Changes the signed-in account's password on the platform.
 */
public class ChangePasswordDialog extends AlertDialog implements View.OnClickListener {
    private EditText et_old_password, et_new_password, et_confirm_password;
    private Button btn_change_password;
    private View change_password_cancel;

    public ChangePasswordDialog(Context context) {
        // The theme, the layout and the view ids are all looked up by name through MResource
        // rather than through R constants.
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "dialog_change_password"));
        et_old_password = findViewById(MResource.getIdByName(getContext(), "id", "et_old_password"));
        et_new_password = findViewById(MResource.getIdByName(getContext(), "id", "et_new_password"));
        et_confirm_password = findViewById(MResource.getIdByName(getContext(), "id", "et_confirm_password"));
        btn_change_password = findViewById(MResource.getIdByName(getContext(), "id", "btn_change_password"));
        change_password_cancel = findViewById(MResource.getIdByName(getContext(), "id", "change_password_cancel"));
        btn_change_password.setOnClickListener(this);
        change_password_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no return after dismiss, but the button check below cannot match the same view,
        // so only one branch acts.
        if (v.getId() == change_password_cancel.getId()) {
            dismiss();
        }
        if (v.getId() == btn_change_password.getId()) {
            final String oldpwd = et_old_password.getText().toString();
            final String newpwd = et_new_password.getText().toString();
            // Passwords are not trimmed, so a password of spaces counts as given and is sent as
            // typed.
            if (oldpwd.isEmpty() || newpwd.isEmpty()) {
                Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // This is checked only after both fields are filled: a new "abc" with a confirm of
            // "abd" shows a toast and sends nothing.
            if (!newpwd.equals(et_confirm_password.getText().toString())) {
                Toast.makeText(getContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            new AsyncTask<Void, Void, ABCResult>() {
                @Override
                protected ABCResult doInBackground(Void... params) {
                    return GetDataImpl.getInstance(getContext()).changePassword(oldpwd, newpwd);
                }

                @Override
                protected void onPostExecute(ABCResult result) {
                    super.onPostExecute(result);
                    // GetDataImpl.get turns any network or parse failure into null.
                    if (result == null) {
                        Toast.makeText(getContext(), "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                    // A refusal keeps the dialog and the typed fields for another try.
                    if ("1".equals(result.getA())) {
                        dismiss();
                    }
                }
            }.execute();
        }
    }
}
