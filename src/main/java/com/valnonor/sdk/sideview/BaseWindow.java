/*
 * Provides the shared frame for side panels that are added straight to the WindowManager rather
 * than hosted in an Activity. The constructor calls the subclass's getLayoutId to inflate the
 * layout, then reads the orientation and sizes the panel from the screen dimensions. It then adds
 * the panel as a window, wires the optional iv_back and ll_window views, calls the subclass's
 * init, and slides the panel in. Because init runs inside this constructor, subclass field
 * initializers have not run yet at that point, so a subclass must set its state in init itself.
 * dismiss slides the panel out and removes the window when the animation ends, then notifies the
 * DismissListener. remove() takes the window down at once.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

public abstract class BaseWindow {

  /**
   * Time of the last click that checkClick accepted. It starts at 0, so the first check always
   * passes.
   */
  private long lastClickTime = 0;

  protected Context mContext;
  /**
   * These are defaults, and the constructor overwrites only one of them. In portrait only the
   * height changes; in landscape only the width changes.
   */
  private int WINDOW_WIDTH = 360;
  private int WINDOW_HEIGHT = 500;
  protected View rootView;
  protected WindowManager mWindowManager;
  private DismissListener dismissListener;
  private boolean portrait;

  public BaseWindow(Context context) {
    mContext = context;
    initRootView();
    portrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    int w = DimensionUtil.getWidth(mContext);
    int h = DimensionUtil.getHeight(mContext);
    if (portrait) {
      // Portrait gets three quarters of the screen height, so a height of 1920 gives 1440.
      WINDOW_HEIGHT = h * 3 / 4;
    } else {
      // Landscape gets half the screen width plus 120, so a width of 1920 gives 1080.
      WINDOW_WIDTH = w / 2 + 120;
    }
    initWindow();
    // Both views are optional. findViewById returns null when the layout lacks them, and then no
    // listener is set.
    if (findViewById("iv_back") != null) {
      findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
    if (findViewById("ll_window") != null) {
      // Setting a listener, even an empty one, makes the panel clickable, so the panel itself
      // handles any touch that lands on it.
      findViewById("ll_window").setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // do nothing
        }
      });
    }
    // init runs only after the window is added and the views exist, so subclasses can look up
    // their views inside it.
    init();
    showAnim();
  }

  protected void initRootView() {
    // With attachToRoot set to true, inflate returns the new FrameLayout wrapper rather than the
    // layout's root. initWindow, showAnim and dismiss all depend on the layout's root being child
    // 0 of that wrapper.
    rootView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", getLayoutId()), new FrameLayout(mContext), true);
  }

  protected void initWindow() {
    mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    // Both sides of the window default to MATCH_PARENT. FLAG_NOT_TOUCH_MODAL lets touches outside
    // the window reach the windows behind it.
    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
    wmParams.format = PixelFormat.RGBA_8888;
    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    mWindowManager.addView(rootView, wmParams);
    // Only the inner child is sized and placed at the bottom. The wrapper fills the window.
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((FrameLayout) rootView).getChildAt(0).getLayoutParams();
    lp.gravity = Gravity.BOTTOM;
    setSize(lp);
  }

  /**
   * Portrait gives full width and a height of WINDOW_HEIGHT. Landscape gives full height and a
   * width of WINDOW_WIDTH.
   */
  protected void setSize(ViewGroup.LayoutParams lp) {
    if (portrait) {
      lp.height = WINDOW_HEIGHT;
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    } else {
      lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.width = WINDOW_WIDTH;
    }
  }

  protected abstract String getLayoutId();

  protected abstract void init();

  public <V extends View> V findViewById(String id) {
    // The id is resolved by name. The result is cast to whatever type the caller expects, so a
    // wrong type fails at the call site.
    return rootView.findViewById(MResource.getIdByName(getRootView().getContext(), "id", id));
  }

  /**
   * 隐藏软键盘
   */
  protected void hideSoftKeyboard() {
    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
  }

  public Context getContext() {
    return mContext;
  }

  protected View getRootView() {
    return rootView;
  }

  public void showAnim() {
    Animation animation;
    if (portrait) {
      // Portrait slides up from one panel height below. Landscape slides in from one panel width
      // to the left.
      animation = new TranslateAnimation(0, 0, WINDOW_HEIGHT, 0);
    } else {
      animation = new TranslateAnimation(-WINDOW_WIDTH, 0, 0, 0);
    }
    animation.setDuration(300);
    // Fill-after keeps the panel at the animation's end position once it finishes.
    animation.setFillEnabled(true);
    animation.setFillAfter(true);
    ((ViewGroup) rootView).getChildAt(0).startAnimation(animation);
  }

  public void dismiss() {
    // Clears any click listener on the root view before the panel slides out.
    getRootView().setOnClickListener(null);

    Animation animation;
    if (portrait) {
      animation = new TranslateAnimation(0, 0, 0, WINDOW_HEIGHT);
    } else {
      // This reverses showAnim: the panel leaves downward in portrait and to the left in
      // landscape.
      animation = new TranslateAnimation(0, -WINDOW_WIDTH, 0, 0);
    }
    animation.setDuration(300);
    animation.setFillEnabled(true);
    animation.setFillAfter(true);
    ((FrameLayout) rootView).getChildAt(0).startAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The window is removed only when the slide-out finishes. After that mWindowManager is
        // null, so remove() or a second removal must not follow.
        mWindowManager.removeView(getRootView());
        mWindowManager = null;
        if (dismissListener != null) {
          dismissListener.OnDismiss();
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  /**
   * Removes the window at once, with no animation and no DismissListener call.
   */
  public void remove() {
    mWindowManager.removeView(getRootView());
    mWindowManager = null;
  }

  public void toast(CharSequence content) {
    // Null or empty content shows nothing.
    if (TextUtils.isEmpty(content)) return;
    Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
  }

  public void setText(String tvId, CharSequence content) {
    ((TextView) findViewById(tvId)).setText(content);
  }

  /**
   * Each id must exist in the layout, because the loop sets the listener without any null check.
   */
  protected void setOnClickListener(View.OnClickListener l, String... resId) {
    for (String id : resId) {
      findViewById(id).setOnClickListener(l);
    }
  }

  public BaseWindow setDismissListener(DismissListener listener) {
    dismissListener = listener;
    return this;
  }

  interface DismissListener {
    void OnDismiss();
  }

  /**
   * Returns true for a click that comes within 1000 ms of the last accepted one, and rejected
   * clicks do not reset the timer. For example, with a click accepted at t=0, a click at 600
   * returns true, and a click at 1200 returns false and becomes the new reference time.
   */
  public boolean checkClick() {
    long currentTime = System.currentTimeMillis();
    Logger.msg("currentTime: " + currentTime + "\tlastClickTime: " + lastClickTime);
    if (currentTime - lastClickTime < 1000) {
      return true;
    } else {
      lastClickTime = currentTime;
      return false;
    }
  }

}
