/*
 * Shows a payment-wait dialog with a rocket animation and text views that the user can tap.
 * onCreate binds the views and registers the listeners. Each show sets polling and starts a worker
 * thread that runs the stored runnable, and that runnable calls checkPayResult repeatedly. When
 * the static ValnonorSDKAppService.PayResult reads 1, checkPayResult posts the view changes to the
 * static handler, and that posted code also clears polling. Dismissing the dialog clears polling
 * and ValnonorSDKAppService.PaySure, so the polling flag is shared between the UI thread and the
 * worker thread.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

/**
 * Confirmation dialog shown while a payment settles. It polls ValnonorSDKAppService.PayResult in the
 * background and shows the "arrived" text once the payment is confirmed.
 */
public class WaitConfirmationDialog extends AlertDialog implements View.OnClickListener{
    /**
     * Taken from the rocket image background in onCreate. It is started on each show and on each
     * tap of the image, and stopped once the payment is confirmed.
     */
    private AnimationDrawable animationDrawable;
    private ImageView wait_rocketImage;
    /**
     * Read by the polling loop on the worker thread and written on the UI thread by the show,
     * dismiss and confirmation code.
     */
    private boolean polling=true;
    private TextView wait_cancle_text,wait_daozhang_text,wait_fanli_text;
    private Runnable runnable;
    public WaitConfirmationDialog(Context context) {
        // The theme is looked up by resource name at runtime through MResource instead of by a
        // compiled R id.
        super(context, MResource.getIdByName(context,"style","MyDialogPriva"));
    }
    public static String productdesc;
    public static String order;
    public static double money=0;
    public static String paytype;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that initializes
     * the class, so every update posted by checkPayResult runs on that thread.
     */
    private static Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(),"layout","activity_wait_confirmation"));

        wait_rocketImage= findViewById(MResource.getIdByName(getContext(),"id","wait_rocketImage"));
        wait_rocketImage.setBackgroundResource(MResource.getIdByName(getContext(),"drawable","rocket_thrust"));
        // The background must be set before this line, because the cast needs the rocket_thrust
        // drawable to be an AnimationDrawable.
        animationDrawable = (AnimationDrawable) wait_rocketImage.getBackground();
        wait_daozhang_text= findViewById(MResource.getIdByName(getContext(),"id","wait_daozhang_text"));
        wait_fanli_text= findViewById(MResource.getIdByName(getContext(),"id","wait_fanli_text"));
        wait_cancle_text= findViewById(MResource.getIdByName(getContext(),"id","wait_cancle_text"));
        wait_daozhang_text.setOnClickListener(this);
        wait_fanli_text.setOnClickListener(this);
        wait_cancle_text.setOnClickListener(this);
        // The cancel text appears only 2000 ms after the dialog is created.
        wait_cancle_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                wait_cancle_text.setVisibility(View.VISIBLE);
            }
        },2000);
        // Runs on the thread started in onShow. It waits 500 ms, then checks every 3000 ms until
        // polling becomes false, either on confirmation or on dismissal. An interrupt only cuts the
        // current sleep short; the loop keeps going.
        runnable=new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (polling) {
                    try {
                        checkPayResult();
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        wait_rocketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDrawable.start();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                polling=false;
                // Dismissal also resets the service's PaySure flag, so it changes state that lives
                // outside this dialog.
                ValnonorSDKAppService.PaySure=false;
            }
        });
        // Each show starts a new polling thread along with the animation, and polls again after
        // an earlier dismissal.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                polling=true;
                animationDrawable.start();
                new Thread(runnable).start();
            }
        });
    }
    /**
     * Called from the worker thread, so it only reads PayResult and hands all view work to the
     * handler. polling is cleared inside the posted runnable. If the loop calls this again before
     * that runnable has run, the same update is posted a second time.
     */
    public void checkPayResult(){
        if(ValnonorSDKAppService.PayResult==1){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.stop();
                    wait_rocketImage.setVisibility(View.INVISIBLE);
                    wait_daozhang_text.setVisibility(View.VISIBLE);
                    polling=false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing goes through the dismiss listener, which stops polling.
        if(v.getId()==wait_cancle_text.getId()){
            this.dismiss();
        }
        // A tap on the fanli text sends a Bundle with actionId 6 through Util.sendmessage. A tap
        // on the daozhang text matches neither branch and does nothing here.
        if(v.getId()==wait_fanli_text.getId()){
            Bundle bundle = new Bundle();
            bundle.putInt("actionId", 6);
            Util.sendmessage(getContext(), bundle);
        }
    }
}
