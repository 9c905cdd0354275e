/*
 * Builds the panel for buying platform currency. It has three preset price buttons, an editable
 * amount field, and two payment buttons. Choosing a preset copies its trimmed label into the
 * field, and the text watcher mirrors each change of the field into tv_ptb and tv_amount. A
 * debounced payment tap sends the type and the field text through GetDataImpl.payForPtb. A
 * response with z equal to 1 opens FloatWebActivity on the returned URL; any other response shows
 * its message.
 */
package com.valnonor.sdk.sideview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.AlipayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.ValnonorCallback;

public class PtbWindow extends BaseWindow implements View.OnClickListener {
  private EditText et;
  /**
   * Holds tv1, tv2 and tv3 in the index order that selectPrice uses.
   */
  private TextView[] tvPrice;

  public PtbWindow(Context context) {
    super(context);
  }

  @Override
  protected String getLayoutId() {
    return "valnonor_window_ptb";
  }

  @Override
  protected void init() {
    // The listeners are registered before tvPrice is filled. That works because clicks can only
    // arrive after init returns.
    setOnClickListener(this, "tv1", "tv2", "tv3", "tv_alipay", "tv_wechat");
    tvPrice = new TextView[3];
    tvPrice[0] = findViewById("tv1");
    tvPrice[1] = findViewById("tv2");
    tvPrice[2] = findViewById("tv3");

    et = findViewById("et");
    et.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The watcher is detached while setAmount runs, so any text change made during that call
        // cannot start it again.
        et.removeTextChangedListener(this);
        setAmount(s.toString());
        et.addTextChangedListener(this);
      }
    });

    et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          // Index 100 lies beyond the array, so focusing the field only deselects every preset and
          // keeps the typed text.
          selectPrice(100);
        }
      }
    });
    // Selects the first preset at startup. Its amount fills the field, and the watcher fills both
    // labels.
    selectPrice(0);
  }

  @Override
  public void onClick(View v) {
    hideSoftKeyboard();
    if (v == findViewById("tv1")) {
      selectPrice(0);
    } else if (v == findViewById("tv2")) {
      selectPrice(1);
    } else if (v == findViewById("tv3")) {
      selectPrice(2);
    } else if (v == findViewById("tv_alipay")) {
      if (!checkClick()) {
        pay("zfb");
      }
    } else if (v == findViewById("tv_wechat")) {
      if (!checkClick()) {
        pay("wx");
      }
    }
  }

  private void selectPrice(int index) {
    for (TextView tv : tvPrice) {
      tv.setSelected(false);
    }
    if (index < tvPrice.length) {
      String price = tvPrice[index].getText().toString();
      // Drops the last four characters of the label. A seven-character label keeps only its first
      // three, and a label shorter than four characters makes substring throw.
      et.setText(price.substring(0, price.length() - 4));
      tvPrice[index].setSelected(true);
      // Clears focus so that a later tap on the field gives it focus again and deselects the
      // presets.
      et.clearFocus();
    }
  }

  private void setAmount(String amount) {
    // Appends "0" for tv_ptb, so an amount of "6" shows "60" and an empty field shows "0".
    setText("tv_ptb", amount + "0");
    setText("tv_amount", amount);
  }

  private void pay(String type) {
    // The field text is sent as it stands, with no check in this class.
    GetDataImpl.getInstance(mContext).payForPtb(type, et.getText().toString(), new ValnonorCallback<Result>() {
      @Override
      public void onSuccess(Result response) {
        // On z equal to 1, field c is treated as the page URL. Otherwise field b is shown as the
        // message.
        if (response.getZ() == 1) {
          openPayPage(response);
        } else {
          toast(response.getB());
        }
      }

      @Override
      public void onFail(Exception e) {
        toast("连接异常，请稍后再试");
        Logger.msg(e.getLocalizedMessage());
      }
    });
  }

  /**
   * Runs Alipay's blocking payV2 on a pool thread, with c as the order string, then posts the
   * outcome to the main looper. mContext must be an Activity for this cast to work. Only the
   * result status "9000" is reported as success.
   */
  private void alipay(final Result response) {
    ThreadPoolManager.getInstance().addTask(new Runnable() {
      @Override
      public void run() {
        PayTask alipay = new PayTask((Activity) mContext);
        final AlipayResult payResult = new AlipayResult(alipay.payV2(response.getC(), true));
        new Handler(mContext.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if ("9000".equals(payResult.getResultStatus())) {
              toast("支付成功");
            } else {
              toast("支付失败");
            }
          }
        });
      }
    });
  }

  private void openPayPage(Result response) {
    Intent intent = new Intent(mContext, FloatWebActivity.class);
    // The title and URL extras are passed to FloatWebActivity.
    intent.putExtra("title", "购买平台币");
    intent.putExtra("url", response.getC());
    mContext.startActivity(intent);
  }
}
