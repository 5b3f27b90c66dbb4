/*
 * Builds its view in code: a vertical, centered layout with the image above the message.
 */
package com.example.sumxuyangsdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small dialog with the loading image and a message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message, int drawableId) {
        super(context);
        // Must run before setContentView; Dialog rejects feature requests after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it, so the caller must dismiss it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is given in pixels, not density-independent units.
        layout.setPadding(48, 48, 48, 48);
        ImageView image = new ImageView(context);
        image.setImageResource(drawableId);
        layout.addView(image);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
    }
}
