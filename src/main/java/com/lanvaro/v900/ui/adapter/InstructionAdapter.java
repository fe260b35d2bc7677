/*
 * Shows instruction pages as images given by drawable resource id, with the page at position 1
 * using a layout whose child views are made clickable.
 */
package com.lanvaro.v900.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvaro.v900.R;

import java.util.List;

public class InstructionAdapter extends BaseAdapter<Integer> {

    private View.OnClickListener listener;

    public InstructionAdapter(List<Integer> images, View.OnClickListener listener) {
        super(images);
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.item_instruction_indexes;
        }
        return R.layout.item_instruction;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 gets view type 1 and the indexes layout; all other positions use the
        // plain layout.
        return position == 1 ? 1 : 0;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, Integer data) {
        holder.<ImageView>findViewById(R.id.img_pic).setImageResource(data);
        if (position == 1) {
            ViewGroup group = (ViewGroup) holder.itemView;
            // Child 0 is skipped; each later child gets tag i + 1 and the shared listener, so
            // child 1 carries 2 and child 2 carries 3, and the listener can tell them apart by
            // tag.
            for (int i = 1; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.setTag(i + 1);
                child.setOnClickListener(listener);
            }
        }
    }
}
