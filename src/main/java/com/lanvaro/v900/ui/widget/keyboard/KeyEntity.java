package com.lanvaro.v900.ui.widget.keyboard;

import android.graphics.RectF;

/**
 * 按键实体
 */
public class KeyEntity {

    /**
     * 键值
     */
    public int code;

    /**
     * 位置矩阵
     */
    public RectF rect;

}
