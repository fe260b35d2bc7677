/*
 * Builds a centered modal alert with a title, a message, and either a two-button confirm row or
 * one neutral button, all set through the nested Builder. build() passes the Builder to the
 * constructor, which inflates the layout, fills the views, sets a minimum height, then sizes the
 * window. Button clicks are forwarded to the Builder's listeners with this wrapper and the clicked
 * view. No button dismisses the dialog on its own, so listeners must call dismiss(), and callers
 * must call show().
 */
package com.lanvaro.v900.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ScreenUtil;

public class CommonAlertDialog {

    /**
     * Kept after construction because the click lambdas read the listeners from it at click time,
     * so setting a listener on the Builder after build() still takes effect; texts and sizes are
     * read only once.
     */
    private Builder builder;
    private Dialog dialog;

    public CommonAlertDialog(Builder builder) {
        this.builder = builder;
        this.dialog = new Dialog(builder.context, R.style.NormalDialogStyle);
        View contentView = View.inflate(builder.context, R.layout.dialog_common_alert, null);
        initView(contentView);
        // Minimum height is a fraction of the screen height, truncated by the cast: a 1920 px
        // screen at the default 0.23 gives 441.6, so 441 px. Taller content can still grow the
        // view.
        contentView.setMinimumHeight((int) (ScreenUtil.getScreenSize(builder.context).y * builder.height));
        dialog.setContentView(contentView);
        // Outside touches cancel the dialog only when the Builder enabled it; the default is
        // false.
        dialog.setCanceledOnTouchOutside(builder.isTouchOutside);
        initWindow();
    }

    private void initWindow() {
        Window win = dialog.getWindow();
        // If the dialog has no window, the size and gravity below are not applied and the style's
        // defaults stay.
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            // Width is a fraction of the screen width: 1080 px at the default 0.65 gives 702 px.
            // The fraction is not clamped, so values above 1 make the window wider than the
            // screen.
            params.width = (int) (ScreenUtil.getScreenSize(builder.context).x * builder.width);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
        }
    }

    private void initView(View contentView) {
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        TextView tv_msg = contentView.findViewById(R.id.tv_msg);
        Button btn_negative = contentView.findViewById(R.id.btn_negative);
        Button btn_positive = contentView.findViewById(R.id.btn_positive);
        Button btn_neutral = contentView.findViewById(R.id.btn_neutral);
        Group group_confirm = contentView.findViewById(R.id.group_confirm);

        // Single-button mode hides the confirm group and shows the neutral button; in that mode
        // only onClickListener can be reached.
        if (builder.isSingleButton) {
            group_confirm.setVisibility(View.GONE);
            btn_neutral.setVisibility(View.VISIBLE);
        }

        tv_title.setText(builder.titleText);
        tv_msg.setText(builder.messageText);
        btn_negative.setText(builder.negativeText);
        btn_positive.setText(builder.positiveText);
        btn_neutral.setText(builder.neutralText);

        // With no listener set, a click does nothing and the dialog stays open.
        btn_negative.setOnClickListener(v -> {
            if (builder.onConfirmListener != null) {
                builder.onConfirmListener.onNegative(CommonAlertDialog.this, v);
            }
        });

        btn_positive.setOnClickListener(v -> {
            if (builder.onConfirmListener != null) {
                builder.onConfirmListener.onPositive(CommonAlertDialog.this, v);
            }
        });

        btn_neutral.setOnClickListener(v -> {
            if (builder.onClickListener != null) {
                builder.onClickListener.onClick(CommonAlertDialog.this, v);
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
     * Collects the settings for one dialog; each build() creates a new dialog that shares this
     * Builder.
     */
    public static class Builder {

        private Context context;

        private String titleText;
        private String messageText;
        private String negativeText;
        private String positiveText;
        private String neutralText;

        private float width;
        private float height;

        private boolean isSingleButton;
        private boolean isTouchOutside;

        private DialogInterface.OnConfirmListener<CommonAlertDialog> onConfirmListener;
        private DialogInterface.OnClickListener<CommonAlertDialog> onClickListener;

        /**
         * Defaults: fixed title and button labels, an empty message, 0.65 of the screen width,
         * 0.23 of the screen height as minimum height, two buttons, outside touches ignored and no
         * listeners.
         */
        public Builder(Context context) {
            this.context = context;
            this.titleText = "温馨提示";
            this.messageText = "";
            this.negativeText = "取消";
            this.positiveText = "确定";
            this.neutralText = "确定";
            this.width = 0.65f;
            this.height = 0.23f;
            this.isSingleButton = false;
            this.isTouchOutside = false;
            this.onConfirmListener = null;
            this.onClickListener = null;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setMessageText(String messageText) {
            this.messageText = messageText;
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

        public Builder setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        /**
         * Fraction of the screen width used for the window width in initWindow.
         */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        /**
         * Fraction of the screen height used as the content's minimum height, not as a fixed
         * height.
         */
        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setSingleButton(boolean singleButton) {
            isSingleButton = singleButton;
            return this;
        }

        public Builder setTouchOutside(boolean touchOutside) {
            isTouchOutside = touchOutside;
            return this;
        }

        /**
         * Receives the negative and positive clicks; unused when single-button mode is on.
         */
        public Builder setOnConfirmListener(DialogInterface.OnConfirmListener<CommonAlertDialog> onConfirmListener) {
            this.onConfirmListener = onConfirmListener;
            return this;
        }

        /**
         * Receives the neutral button's click, which is only visible in single-button mode.
         */
        public Builder setOnClickListener(DialogInterface.OnClickListener<CommonAlertDialog> onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public CommonAlertDialog build() {
            return new CommonAlertDialog(this);
        }
    }
}
