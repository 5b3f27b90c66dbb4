/*
 * A bottom sheet-style dialog whose layout and buttons are found by name at run time, so the app
 * must ship the layout "xy_privacy_dialog" with views "privacy_agree" and "privacy_disagree". Each
 * click is passed to the registered listener.
 */
package com.example.sumxuyangsdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The privacy agreement, at the bottom of the screen: agree or disagree.
 */
public class xyPrivacyAgreementButtomDialog extends Dialog {

    public interface OnDialogButtonClickListener {
        void okButtonClick();

        void cancelButtonClick();
    }

    /**
     * Must be set before either button is clicked, because the click handlers call it with no
     * check.
     */
    private OnDialogButtonClickListener listener;

    public xyPrivacyAgreementButtomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the two buttons can answer. A click does not dismiss the dialog, so the listener
        // must do it.
        setCancelable(false);
        String pkg = context.getPackageName();
        // getIdentifier gives 0 when the name is absent.
        setContentView(context.getResources().getIdentifier("xy_privacy_dialog", "layout", pkg));
        getWindow().setGravity(Gravity.BOTTOM);
        // Full width, with the height following the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(context.getResources().getIdentifier("privacy_agree", "id", pkg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.okButtonClick();
            }
        });
        findViewById(context.getResources().getIdentifier("privacy_disagree", "id", pkg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelButtonClick();
            }
        });
    }

    public void setOnButtonClickListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }
}
