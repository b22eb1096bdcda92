/*
 * Builds a themed progress dialog from the progress layout, with an optional message and an
 * optional top margin. Callers set the text and margin on the Builder first, because create()
 * reads both once and the values do not reach a dialog that already exists.
 */
package com.altemex.athena.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.athena.phone.R;

public class WaittingDialog extends Dialog {

    public WaittingDialog(Context context) {
        super(context);
    }

    public WaittingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        /**
         * Defaults to 0, and create() applies the margin only when it is positive.
         */
        private int top;
        /**
         * Null or empty leaves the progress_text wording from the layout.
         */
        private String content;

        public Builder(Context context) {
            this.context = context;
        }

        public void setText(String text) {
            this.content = text;
        }

        public void setMarginTop(int top) {
            this.top = top;
        }

        public WaittingDialog create() {
            // The inflater comes from the builder's context, so the layout inflates with that
            // context's theme.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final WaittingDialog dialog = new WaittingDialog(context, R.style.CustomDialog);
            View layout = inflater.inflate(R.layout.progress, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The margin is applied only at the top; e.g. top 40 gives margins (0, 40, 0, 0).
            if (top>0) {
                layoutParams.setMargins(0, top, 0, 0);
            }
            // The setContentView call below adds the same view again with these layout params, so
            // the top margin stays.
            dialog.addContentView(layout, layoutParams);
            TextView progressText = (TextView) layout.findViewById(R.id.progress_text);
            if (!TextUtils.isEmpty(content)) {
                progressText.setText(content);
            }
            dialog.setContentView(layout, layoutParams);
            return dialog;
        }
    }
}
