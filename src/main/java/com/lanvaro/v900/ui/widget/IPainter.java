/*
 * Contract for a drawable element that paints itself, reports its touch area and takes a selected
 * flag.
 */
package com.lanvaro.v900.ui.widget;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface IPainter {
    void draw(Canvas canvas);

    RectF getTouchRect();

    void setSelected(boolean selected);
}
