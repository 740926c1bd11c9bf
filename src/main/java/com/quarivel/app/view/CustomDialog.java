/*
 * Builds a dialog whose view is assembled in code: a vertical card with an optional bold title, a
 * message and a right-aligned row of up to two buttons. Callers set texts and listeners on
 * Builder, then call create; values set afterwards do not reach a dialog already created. Each
 * button either calls its listener or, when none is given, dismisses the dialog.
 */
package com.quarivel.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivel.app.R;

/**
 * 自定义提示框：标题、内容、确定/取消两个按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Collects texts and listeners; every setter returns the same Builder so calls can be chained.
     */
    public static class Builder {
        private Context context;
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView below, since the platform refuses window feature
            // requests once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // Sizes are dp turned into pixels: at density 2.0, pad is 32 px and the dialog is 560
            // px wide.
            int pad = (int) (16 * density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundResource(R.drawable.background_white_gray);
            // Bottom padding is half the others, pad / 2, so 16 px at density 2.0.
            root.setPadding(pad, pad, pad, pad / 2);
            // A null title adds no view at all; the message view is always added, blank if no
            // message was set.
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextColor(context.getResources().getColor(R.color.blue));
                root.addView(titleView);
            }
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(16);
            messageView.setTextColor(context.getResources().getColor(R.color.text));
            messageView.setPadding(0, pad, 0, pad);
            root.addView(messageView);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // Positive is added first, so it sits left of negative within the right-aligned row; a
            // button with null text is skipped.
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            root.addView(buttons);

            dialog.setContentView(root, new ViewGroup.LayoutParams((int) (280 * density),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A transparent window background lets the root's own drawable show as the dialog's
            // only background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        private void addButton(final CustomDialog dialog, LinearLayout parent, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // No text means no button, whatever listener was passed.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setTextColor(context.getResources().getColor(R.color.blue));
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener replaces dismissal, so it must dismiss the dialog itself if
                    // that is wanted; which is BUTTON_POSITIVE or BUTTON_NEGATIVE.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            parent.addView(button);
        }
    }
}
