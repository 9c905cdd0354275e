/*
 * Takes a new trumpet name, trims it, and sends it with the trumpet's username to
 * GetDataImpl.renameTrumpet in an AsyncTask. When the platform answers "1", the new name goes to
 * the caller's sendMessage and the dialog closes. The answer's message is shown in every case, and
 * a null answer from a failed call only shows a connection toast.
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
import com.valnonor.sdk.sideview.WindowTrumpet;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

/**
 * Renames a trumpet (sub-account); on success the new name goes to sendMessage.send.
 */
public class ChangeTrumpetName extends AlertDialog implements View.OnClickListener {
    private WindowTrumpet.sendMessage sendMessage;
    /**
     * Username of the trumpet being renamed; it is sent as the "trumpet" parameter, while
     * GetDataImpl adds the signed-in username itself.
     */
    private String username;
    private EditText et_trumpet_name;
    private Button btn_trumpet_sure;
    private View trumpet_cancel;

    public ChangeTrumpetName(Context context, WindowTrumpet.sendMessage sendMessage, String username) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
        this.sendMessage = sendMessage;
        this.username = username;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "dialog_change_trumpet"));
        et_trumpet_name = findViewById(MResource.getIdByName(getContext(), "id", "et_trumpet_name"));
        btn_trumpet_sure = findViewById(MResource.getIdByName(getContext(), "id", "btn_trumpet_sure"));
        trumpet_cancel = findViewById(MResource.getIdByName(getContext(), "id", "trumpet_cancel"));
        btn_trumpet_sure.setOnClickListener(this);
        trumpet_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no return after dismiss, but the check below cannot match the same view.
        if (v.getId() == trumpet_cancel.getId()) {
            dismiss();
        }
        if (v.getId() == btn_trumpet_sure.getId()) {
            // Trimming turns "  ab " into "ab", and a name made only of spaces becomes empty and
            // is refused here before any request.
            final String name = et_trumpet_name.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(getContext(), "请输入小号名称", Toast.LENGTH_SHORT).show();
                return;
            }
            new AsyncTask<Void, Void, ABCResult>() {
                @Override
                protected ABCResult doInBackground(Void... params) {
                    // Runs off the main thread; GetDataImpl.get gives null on any failure.
                    return GetDataImpl.getInstance(getContext()).renameTrumpet(username, name);
                }

                @Override
                protected void onPostExecute(ABCResult result) {
                    super.onPostExecute(result);
                    if (result == null) {
                        Toast.makeText(getContext(), "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                    // A refusal keeps the dialog open for another name.
                    if ("1".equals(result.getA())) {
                        // Called only on success, so the caller only ever receives a name the
                        // platform accepted.
                        sendMessage.send(name);
                        dismiss();
                    }
                }
            }.execute();
        }
    }
}
