/*
 * Builds a centered modal dialog with one text field and cancel and confirm buttons, configured
 * through the nested Builder. The constructor inflates the layout, fills the field and buttons,
 * sets a minimum height, then sizes the window from the Builder's screen fractions. Confirm hands
 * the field's current text to the listener's onInput and cancel calls onCancel. Neither button
 * dismisses the dialog, so the listener decides when to close it and whether to accept the text.
 */
package com.lanvaro.v900.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ScreenUtil;

public class CommonInputDialog {

    private Builder builder;
    private Dialog dialog;

    /**
     * Kept as a field so the confirm click can read whatever is in the field at that moment.
     */
    private EditText et_input;

    public CommonInputDialog(Builder builder) {
        this.builder = builder;
        this.dialog = new Dialog(builder.context, R.style.NormalDialogStyle);
        View contentView = View.inflate(builder.context, R.layout.dialog_common_input, null);
        initView(contentView);
        contentView.setMinimumHeight((int) (ScreenUtil.getScreenSize(builder.context).y * builder.height));
        dialog.setContentView(contentView);
        // Outside touches never cancel this dialog; the Builder has no option for it.
        dialog.setCanceledOnTouchOutside(false);
        initWindow();
    }

    private void initWindow() {
        Window win = dialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            // Width is a fraction of the screen width: 1080 px at the default 0.75 gives 810 px.
            params.width = (int) (ScreenUtil.getScreenSize(builder.context).x * builder.width);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
        }
    }

    private void initView(View contentView) {
        et_input = contentView.findViewById(R.id.et_input);
        Button btn_negative = contentView.findViewById(R.id.btn_negative);
        Button btn_positive = contentView.findViewById(R.id.btn_positive);

        // Preset text is applied only when it is neither null nor empty; otherwise the field
        // starts empty and the hint shows.
        if (!TextUtils.isEmpty(builder.text)) {
            et_input.setText(builder.text);
        }
        et_input.setHint(builder.hintText);
        btn_negative.setText(builder.negativeText);
        btn_positive.setText(builder.positiveText);

        btn_negative.setOnClickListener(v -> {
            if (builder.onInputListener != null) {
                builder.onInputListener.onCancel(CommonInputDialog.this, v);
            }
        });
        btn_positive.setOnClickListener(v -> {
            if (builder.onInputListener != null) {
                // The text is passed as typed, including an empty string; validating it is left to
                // the listener.
                builder.onInputListener.onInput(CommonInputDialog.this, v, et_input.getText().toString());
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Collects the settings for one input dialog; text is null until setText is called.
     */
    public static class Builder {

        private String text;
        private Context context;

        private String hintText;
        private String negativeText;
        private String positiveText;

        private float width;
        private float height;

        private DialogInterface.OnInputListener<CommonInputDialog> onInputListener;

        /**
         * The hint comes from a string resource, so the context must be valid here. The width
         * defaults to 0.75 and the height fraction to 0.23.
         */
        public Builder(Context context) {
            this.context = context;
            this.hintText = context.getString(R.string.dialog_input_hint);
            this.negativeText = "取消";
            this.positiveText = "确定";
            this.width = 0.75f;
            this.height = 0.23f;
            this.onInputListener = null;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setHintText(String hintText) {
            this.hintText = hintText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setOnInputListener(DialogInterface.OnInputListener<CommonInputDialog> onInputListener) {
            this.onInputListener = onInputListener;
            return this;
        }

        public CommonInputDialog build() {
            return new CommonInputDialog(this);
        }
    }
}
