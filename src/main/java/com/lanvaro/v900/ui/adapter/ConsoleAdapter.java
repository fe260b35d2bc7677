/*
 * Shows console names in a single-choice list where the row at the selected position is
 * highlighted.
 */
package com.lanvaro.v900.ui.adapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvaro.v900.R;
import com.lanvaro.v900.constant.Consoles;

import java.util.List;

public class ConsoleAdapter extends BaseAdapter<Consoles> {

    /**
     * Defaults to 0, so the first row is highlighted until another position is set.
     */
    private int selected;

    public ConsoleAdapter(List<Consoles> consoles) {
        super(consoles);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_console;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, Consoles data) {
        TextView name = holder.findViewById(R.id.tv_name);
        name.setText(data.getName());
        // The selected row gets white text on the light background color; every other row gets
        // dark text, and resource 0 removes its background.
        name.setTextColor(ContextCompat.getColor(name.getContext(), selected == position ?
                R.color.colorWhite :
                R.color.colorTextDark));
        name.setBackgroundResource(selected == position ?
                R.color.colorTextLight :
                0);
    }

    public void setSelected(int selected) {
        // Only stores the value; rows show it after they are bound again. GameFragment sets it
        // back to 0 whenever it rebuilds the console list.
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

}
