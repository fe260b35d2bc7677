/*
 * Declares generic callbacks for the dialogs: a single click, a negative and positive pair, and
 * text input with cancel. Each callback receives the dialog and the clicked view.
 */
package com.lanvaro.v900.ui.dialog;

import android.view.View;

public interface DialogInterface {

    interface OnClickListener<T> {

        void onClick(T dialog, View view);
    }

    interface OnConfirmListener<T> {

        void onNegative(T dialog, View view);

        void onPositive(T dialog, View view);
    }

    interface OnInputListener<T> {

        void onInput(T dialog, View view, String text);

        void onCancel(T dialog, View view);
    }
}
