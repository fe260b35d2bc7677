/*
 * Shows one list of key codes, each row pairing the physical key with the function it is mapped
 * to, drawn as an icon or as text from ProtocolTools depending on the mode. The type fixed at
 * construction (LEFT, RIGHT or BOTTOM) picks the row layout, and selectedCode marks the matching
 * function label as selected. Mode, keymap and selectedCode are read at bind time, so they must be
 * set before the list is shown.
 */
package com.lanvaro.v900.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ProtocolTools;

import java.util.List;
import java.util.Map;

public class MappingAdapter extends BaseAdapter<Integer> {

    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    private int type;

    private Map<Integer, Integer> keymap;

    private int selectedCode;
    private int mode;

    public MappingAdapter(List<Integer> datas, int type) {
        super(datas);
        this.type = type;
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
        // The view type is ignored: all rows of one adapter share the layout of its type, and any
        // other type returns 0.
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
        TextView func = holder.findViewById(R.id.tv_func);
        TextView phy = holder.findViewById(R.id.tv_phy);


        // The boxed key is unboxed and compared numerically, so only the row whose key equals
        // selectedCode is selected.
        func.setSelected(data == selectedCode);
        ImageView img_phy = holder.findViewById(R.id.img_phy);
        if (ProtocolTools.isIconButton(data, mode)) {
            img_phy.setVisibility(View.VISIBLE);
            phy.setVisibility(View.GONE);
            img_phy.setImageResource(ProtocolTools.getKeyIcon(data, mode));
        }  else {
            img_phy.setVisibility(View.GONE);
            phy.setVisibility(View.VISIBLE);
            phy.setText(ProtocolTools.getKeyText(data, mode));

        }
        // Without a keymap the function views keep the state from their layout or from the row's
        // previous bind.
        if (keymap == null) {
            return;
        }
        // show the mapped function, or the physical key when unmapped
        Integer code = keymap.get(data);
        // For example with keymap {5→7}, key 5 shows function 7 while key 6, having no entry,
        // shows 6.
        if (code == null) {
            code = data;
        }
        ImageView img_func = holder.findViewById(R.id.img_func);
        if (ProtocolTools.isIconButton(code, mode)) {
            img_func.setVisibility(View.VISIBLE);
            // The function text becomes INVISIBLE rather than GONE, so it still takes its space
            // while the icon shows.
            func.setVisibility(View.INVISIBLE);
            img_func.setImageResource(ProtocolTools.getKeyIcon(code, mode));
        } else {
            img_func.setVisibility(View.GONE);
            func.setVisibility(View.VISIBLE);
            func.setText(ProtocolTools.getKeyText(code, mode));
        }
    }
}
