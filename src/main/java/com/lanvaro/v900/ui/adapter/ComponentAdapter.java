/*
 * Lists controller components, each row showing a picture and the key codes of that component as
 * nested MappingAdapter lists. Rows of component type 2 use the pedal layout with one three-column
 * grid; every other row gets a left and a right list. On each bind the nested adapters are rebuilt
 * from the current mode, keymap and selectedCode, so changes to these show only when rows are
 * bound again. Clicks in a nested list are turned into the key code at that position and forwarded
 * to the Callback.
 */
package com.lanvaro.v900.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.constant.KeyTable;
import com.lanvaro.v900.ui.bean.ComponentItem;
import com.lanvaro.v900.ui.widget.ListSpaceDivide;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentAdapter extends BaseAdapter<ComponentItem> {
    private Callback callback;

    private ListSpaceDivide tinyDivide;
    private ListSpaceDivide bigDivide;
    /**
     * The same map object is handed to every nested MappingAdapter, so all lists read one shared
     * mapping.
     */
    private Map<Integer, Integer> keymap;
    private int selectedCode;
    private int mode;

    public ComponentAdapter(List<ComponentItem> datas, Context context) {
        super(datas);
        // One instance of each spacing is kept so the exact object can be removed from a recycled
        // list later.
        tinyDivide = new ListSpaceDivide((int) ScreenUtil.getDpValue(context, 5));
        bigDivide = new ListSpaceDivide((int) ScreenUtil.getDpValue(context, 30));

        keymap = new HashMap<>();
        // no key selected
        selectedCode = KeyTable.Function.KEYCODE_RESERVED;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Map<Integer, Integer> getKeymap() {
        return keymap;
    }

    public void setKeymap(Map<Integer, Integer> keymap) {
        this.keymap = keymap;
    }

    public int getSelectedCode() {
        return selectedCode;
    }

    public void setSelectedCode(int selectedCode) {
        this.selectedCode = selectedCode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.item_component_pedal;
        }
        return R.layout.item_component;
    }

    @Override
    public int getItemViewType(int position) {
        // pedals use their own layout
        return getData().get(position).getType() == 2 ? 1 : 0;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, ComponentItem data) {
        int type = getItemViewType(position);
        holder.<ImageView>findViewById(R.id.img_pic).setImageResource(getComponentImage(data.getType()));
        if (type == 0) {
            RecyclerView left = holder.findViewById(R.id.rv_left);
            RecyclerView right = holder.findViewById(R.id.rv_right);
            // New nested adapters are made on every bind, each taking the values of selectedCode
            // and mode as they are at that moment.
            MappingAdapter leftAdapter = new MappingAdapter(data.getList1(), MappingAdapter.LEFT);
            leftAdapter.setMode(mode);
            leftAdapter.setKeymap(keymap);
            leftAdapter.setSelectedCode(selectedCode);
            MappingAdapter rightAdapter = new MappingAdapter(data.getList2(), MappingAdapter.RIGHT);
            rightAdapter.setMode(mode);
            rightAdapter.setKeymap(keymap);
            rightAdapter.setSelectedCode(selectedCode);
            leftAdapter.setItemClickListener(new MappingItemClick(data.getList1()));
            rightAdapter.setItemClickListener(new MappingItemClick(data.getList2()));
            left.setAdapter(leftAdapter);
            right.setAdapter(rightAdapter);
            // A recycled RecyclerView keeps its decorations, so both are removed before one is
            // added, or spacing would stack. For example a list of three keys gets the 5 dp
            // spacing and a list of two gets 30 dp.
            left.removeItemDecoration(tinyDivide);
            left.removeItemDecoration(bigDivide);
            left.addItemDecoration(data.getList1().size() > 2 ? tinyDivide : bigDivide);
            right.removeItemDecoration(tinyDivide);
            right.removeItemDecoration(bigDivide);
            right.addItemDecoration(data.getList2().size() > 2 ? tinyDivide : bigDivide);
        } else {
            RecyclerView bottom = holder.findViewById(R.id.rv_bottom);
            // Only list1 of a pedal component is shown, in three columns; the layout manager is
            // replaced on each bind.
            bottom.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), 3));
            MappingAdapter bottomAdapter = new MappingAdapter(data.getList1(), MappingAdapter.BOTTOM);
            bottomAdapter.setMode(mode);
            bottomAdapter.setKeymap(keymap);
            bottomAdapter.setSelectedCode(selectedCode);
            bottomAdapter.setItemClickListener(new MappingItemClick(data.getList1()));
            bottom.setAdapter(bottomAdapter);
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
                // Types other than 1, 2 and 3 return 0 instead of a drawable id.
                return 0;
        }
    }

    /**
     * Receives the clicked row view and the key code at the clicked position, not the position
     * itself.
     */
    public interface Callback {

        void onItemClick(View popupOwner, int index);

    }

    /**
     * Tied to one key list so a position in the nested list resolves to keys.get(position); with
     * no callback set the click is dropped.
     */
    private class MappingItemClick implements onItemClickListener {

        private List<Integer> keys;

        public MappingItemClick(List<Integer> keys) {
            this.keys = keys;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (callback != null) {
                callback.onItemClick(view, keys.get(position));
            }
        }
    }

}
