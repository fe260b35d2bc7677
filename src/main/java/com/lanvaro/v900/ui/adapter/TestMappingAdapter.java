/*
 * Lists key codes for one side of a component row, each item showing a physical key on one side
 * and the function it is mapped to on the other. ProtocolTools turns a code plus the current mode
 * into either an icon or a text label. The type given at construction fixes the layout of every
 * row. The keymap, pressMap and mode are set by the parent adapter before the list is attached.
 */
package com.lanvaro.v900.ui.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ProtocolTools;

import java.util.List;
import java.util.Map;

public class TestMappingAdapter extends BaseAdapter<Integer> {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;
    /**
     * One of LEFT, RIGHT or BOTTOM; any other value makes getItemLayoutId return 0.
     */
    private int type;
    private Map<Integer, Integer> keymap;
    private SparseBooleanArray pressMap;
    private int mode;

    public TestMappingAdapter(List<Integer> data, int type) {
        super(data);
        this.type = type;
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
    protected int getItemLayoutId(int viewType) {
        switch (type) {
            case LEFT:
                return R.layout.item_mapping_left;
            case RIGHT:
                return R.layout.item_mapping_right;
            case BOTTOM:
                return R.layout.item_mapping_bottom;
            default:
                return 0;
        }
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, Integer data) {
        TextView tvFunc = holder.findViewById(R.id.tv_func);
        TextView tvPhy = holder.findViewById(R.id.tv_phy);
        if (type == LEFT || type == RIGHT) {
            ImageView imgPhy = holder.findViewById(R.id.img_phy);
            if (ProtocolTools.isIconButton(data, mode)) {
                imgPhy.setVisibility(View.VISIBLE);
                tvPhy.setVisibility(View.GONE);
                imgPhy.setImageResource(ProtocolTools.getKeyIcon(data, mode));
            } else {
                imgPhy.setVisibility(View.GONE);
                tvPhy.setVisibility(View.VISIBLE);
                tvPhy.setText(ProtocolTools.getKeyText(data, mode));
            }
        } else {
            tvPhy.setText(ProtocolTools.getKeyText(data, mode));
        }
        // The pressed flag is looked up by the physical code, before data is replaced by its
        // mapped function below. A code absent from pressMap reads as false.
        tvFunc.setSelected(pressMap.get(data));
        // With no keymap, the function side keeps whatever the layout or a recycled row last held.
        if (keymap == null) return;
        Integer keymapData = keymap.get(data);
        // Codes with no entry in keymap show themselves as their own function.
        if (keymapData != null) {
            data = keymapData;
        }
        if (type == LEFT || type == RIGHT) {
            ImageView imgFunc = holder.findViewById(R.id.img_func);
            if (ProtocolTools.isIconButton(data, mode)) {
                imgFunc.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike the GONE used for tvPhy, keeps tvFunc's space in the layout
                // while the icon shows.
                tvFunc.setVisibility(View.INVISIBLE);
                imgFunc.setImageResource(ProtocolTools.getKeyIcon(data, mode));
            } else {
                imgFunc.setVisibility(View.GONE);
                tvFunc.setVisibility(View.VISIBLE);
                tvFunc.setText(ProtocolTools.getKeyText(data, mode));
            }
        }
        if (type == BOTTOM) {
            tvFunc.setText(ProtocolTools.getKeyText(data, mode));
        }
    }

}
