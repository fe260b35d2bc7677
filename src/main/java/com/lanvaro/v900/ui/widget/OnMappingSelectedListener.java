package com.lanvaro.v900.ui.widget;

public interface OnMappingSelectedListener {
    /**
     * Receives the key code of the tapped badge.
     */
    void onSelected(int code);
}
