/*
 * Shows one row per ComponentItem in a list. Each row draws the component's picture and hosts
 * nested RecyclerViews whose TestMappingAdapter children list that item's key codes. Rows of type
 * 2 get a layout with one three-column grid fed from list1. All other rows get left and right
 * lists fed from list1 and list2. The mode, keymap and pressMap held here are only handed to the
 * children when a row binds, so a change reaches the screen once rows are bound again.
 */
package com.lanvaro.v900.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.ui.bean.ComponentItem;
import com.lanvaro.v900.ui.widget.ListSpaceDivide;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestComponentAdapter extends BaseAdapter<ComponentItem> {
    /**
     * Divider decorations are built once and reused by every row, so a row can remove them by
     * identity before adding one.
     */
    private ListSpaceDivide tinyDivide;
    private ListSpaceDivide bigDivide;
    /**
     * Starts as an empty map and is passed by reference to every child adapter, so all rows read
     * the same map.
     */
    private Map<Integer, Integer> keymap;
    /**
     * Null until setPressMap is called, and it must be set before rows bind, since the child
     * adapter reads it with no null check.
     */
    private SparseBooleanArray pressMap;
    private int mode;

    public TestComponentAdapter(List<ComponentItem> data, Context context) {
        super(data);
        this.tinyDivide = new ListSpaceDivide((int) ScreenUtil.getDpValue(context, 5));
        this.bigDivide = new ListSpaceDivide((int) ScreenUtil.getDpValue(context, 30));
        keymap = new HashMap<>();
    }

    public Map<Integer, Integer> getKeymap() {
        return keymap;
    }

    public void setKeymap(Map<Integer, Integer> keymap) {
        this.keymap = keymap;
    }

    public SparseBooleanArray getPressMap() {
        return pressMap;
    }

    public void setPressMap(SparseBooleanArray pressMap) {
        this.pressMap = pressMap;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        ComponentItem item = getData().get(position);
        // pedal items use their own layout
        return item.getType() == 2 ? 1 : 0;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.item_component_pedal;
        }
        return R.layout.item_component;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, ComponentItem data) {
        ImageView imgPic = holder.findViewById(R.id.img_pic);
        imgPic.setImageResource(getComponentImage(data.getType()));
        // Child adapters are rebuilt on every bind, so a recycled row never keeps the previous
        // item's codes or settings.
        if (getItemViewType(position) == 0) {
            RecyclerView rvLeft = holder.findViewById(R.id.rv_left);
            RecyclerView rvRight = holder.findViewById(R.id.rv_right);
            TestMappingAdapter leftAdapter = new TestMappingAdapter(data.getList1(), TestMappingAdapter.LEFT);
            leftAdapter.setMode(mode);
            leftAdapter.setKeymap(keymap);
            leftAdapter.setPressMap(pressMap);
            TestMappingAdapter rightAdapter = new TestMappingAdapter(data.getList2(), TestMappingAdapter.RIGHT);
            rightAdapter.setMode(mode);
            rightAdapter.setKeymap(keymap);
            rightAdapter.setPressMap(pressMap);
            rvLeft.setAdapter(leftAdapter);
            rvRight.setAdapter(rightAdapter);
            // A recycled row may already carry either divider, so removing both first keeps them
            // from stacking. A list of 3 or more codes gets the 5dp divider, and a list of 2 or
            // fewer gets the 30dp one.
            rvLeft.removeItemDecoration(tinyDivide);
            rvLeft.removeItemDecoration(bigDivide);
            rvLeft.addItemDecoration(data.getList1().size() > 2 ? tinyDivide : bigDivide);
            rvRight.removeItemDecoration(tinyDivide);
            rvRight.removeItemDecoration(bigDivide);
            rvRight.addItemDecoration(data.getList2().size() > 2 ? tinyDivide : bigDivide);
        } else {
            RecyclerView rvBottom = holder.findViewById(R.id.rv_bottom);
            rvBottom.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), 3));
            TestMappingAdapter bottomAdapter = new TestMappingAdapter(data.getList1(), TestMappingAdapter.BOTTOM);
            bottomAdapter.setMode(mode);
            bottomAdapter.setKeymap(keymap);
            bottomAdapter.setPressMap(pressMap);
            rvBottom.setAdapter(bottomAdapter);
        }
    }

    @DrawableRes
    private int getComponentImage(int type) {
        switch (type) {
            case 1:
                return R.drawable.pic_wheel;
            case 2:
                return R.drawable.pic_pedal;
            case 3:
                return R.drawable.pic_lever;
            default:
                // Any other type yields 0, which goes straight to setImageResource.
                return 0;
        }
    }
}
