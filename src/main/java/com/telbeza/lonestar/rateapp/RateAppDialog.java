/*
 * A four-button prompt whose actions belong to a subclass: onCreate sets up a title-less,
 * non-cancelable window and routes each button to one abstract hook, so a subclass supplies only
 * the four hooks.
 */
package com.telbeza.lonestar.rateapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telbeza.lonestar.R;

/**
 * The rate-the-app prompt (layout dialog_rate_app). The host decides what each button does: rate
 * now, share feedback, "I have already rated" (usually opens AlreadyRatedAppDialog) and close.
 * The first three close the prompt before their hook runs; the close hook dismisses it itself.
 */
public abstract class RateAppDialog extends Dialog {

    public RateAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the window requires; the title bar is removed so
        // only the layout is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_app);
        // Back presses and outside touches are ignored, so the prompt closes only through its
        // buttons or through the subclass.
        setCancelable(false);

        findViewById(R.id.btn_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the hook lets the hook open another dialog or screen without
                // this prompt left beneath it.
                dismiss();
                onBtnRateNowClicked();
            }
        });
        findViewById(R.id.btn_share_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onBtnShareFeedbackClicked();
            }
        });
        findViewById(R.id.btn_already_rated).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onBtnAlreadyRatedClicked();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCloseClicked();
            }
        });
    }

    protected abstract void onBtnRateNowClicked();

    protected abstract void onBtnShareFeedbackClicked();

    protected abstract void onBtnCloseClicked();

    protected abstract void onBtnAlreadyRatedClicked();
}
