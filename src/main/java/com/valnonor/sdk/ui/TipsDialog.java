/*
 * Two-button confirmation: any click closes it, and only the sure button reaches the listener
 * passed in.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.util.MResource;

/**
 * Asks before the float is switched off; "确定" calls linener.sure().
 */
public class TipsDialog extends AlertDialog implements View.OnClickListener {
    private WindowHomePage.TipsLinener linener;
    private TextView tips_sure, tips_cancel;

    public TipsDialog(Context context, WindowHomePage.TipsLinener linener) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
        // The listener is held for the dialog's life and called once for each click on tips_sure.
        this.linener = linener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "dialog_tips"));
        tips_sure = findViewById(MResource.getIdByName(getContext(), "id", "tips_sure"));
        tips_cancel = findViewById(MResource.getIdByName(getContext(), "id", "tips_cancel"));
        tips_sure.setOnClickListener(this);
        tips_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tips_sure.getId()) {
            linener.sure();
        }
        // Dismissed on every click, so cancel closes the dialog without calling the listener, and
        // sure closes it after sure() returns.
        dismiss();
    }
}
