package com.lanvaro.v900.ui.widget.keyboard;

/**
 * Gets the layout code of each tapped key, once per tap.
 */
public interface KeyboardListener {
    /**
     * 键盘按键点击
     * @param code 键值
     */
    void onKeyClick(int code);
}
