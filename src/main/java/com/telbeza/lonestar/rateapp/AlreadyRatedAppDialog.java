/*
 * A three-button dialog whose actions are left to a subclass; onCreate builds the window and wires
 * each button to its abstract hook, and the class keeps no other state.
 */
package com.telbeza.lonestar.rateapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telbeza.lonestar.R;

/**
 * Shown after "I have already rated" (layout dialog_already_rated_app): update the rating, never
 * ask again, or close. Update and don't-ask close the dialog before their hook runs; the close hook
 * dismisses it itself.
 */
public abstract class AlreadyRatedAppDialog extends Dialog {

    public AlreadyRatedAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set; dropping the title bar lets the layout fill the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_already_rated_app);
        // Back presses and outside touches do not close it, so the user leaves only through a
        // button.
        setCancelable(false);

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so that whatever the hook opens next is not covered by this
                // dialog.
                dismiss();
                onBtnUpdateClicked();
            }
        });
        findViewById(R.id.btn_dont_ask_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onBtnDontAskAgainClicked();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCloseClicked();
            }
        });
    }

    protected abstract void onBtnUpdateClicked();

    protected abstract void onBtnDontAskAgainClicked();

    protected abstract void onBtnCloseClicked();
}
