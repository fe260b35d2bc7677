/*
 * Item decoration that sets only the top offset of each row, in dp units, by layout position: 7 dp
 * for position 0, 47 dp for 10, 54 dp for 11 and 6 dp for every other position.
 */
package com.lanvaro.v900.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.utils.ScreenUtil;

public class MappingDivider extends RecyclerView.ItemDecoration {

    private int unit;

    public MappingDivider(Context context) {
        // The unit is truncated to int before any multiplying, so every offset is an exact
        // multiple of the truncated value.
        this.unit = (int) ScreenUtil.getDpValue(context, 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildLayoutPosition(view);
        switch (position) {
            case 0:
                outRect.top = unit * 7;
                break;
            case 10:
                outRect.top = unit * 47;
                break;
            case 11:
                outRect.top = unit * 54;
                break;
            default:
                outRect.top = unit * 6;
                break;
        }
    }
}
