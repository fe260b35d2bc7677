/*
 * Puts a vertical gap of space pixels between RecyclerView items by setting a top offset on every
 * item except the first. The first item also gets a top offset if marginTop is set, and the last
 * item gets a bottom offset if marginBottom is set.
 */
package com.lanvaro.v900.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ListSpaceDivide extends RecyclerView.ItemDecoration {

    private int space;
    private boolean marginTop;
    private boolean marginBottom;

    public ListSpaceDivide(int space) {
        this.space = space;
    }

    public void setMarginTop(boolean marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(boolean marginBottom) {
        this.marginBottom = marginBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildLayoutPosition(view);
        // With space 10, position 0 gets no top gap unless marginTop is set, and positions 1 and
        // up get 10. Each gap between items is therefore 10, not 20.
        if (0 < position || marginTop) {
            outRect.top = space;
        }
        // Needs the adapter's item count, so the bottom gap moves to whichever item is currently
        // last.
        if (position == state.getItemCount() - 1 && marginBottom) {
            outRect.bottom = space;
        }
    }
}
