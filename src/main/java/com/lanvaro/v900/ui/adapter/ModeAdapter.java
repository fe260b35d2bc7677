/*
 * Shows mode names as plain text rows in one layout.
 */
package com.lanvaro.v900.ui.adapter;

import android.widget.TextView;

import com.lanvaro.v900.R;

import java.util.List;

public class ModeAdapter extends BaseAdapter<String> {

    public ModeAdapter(List<String> modes) {
        super(modes);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.sp_mode_item_v2;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the base implementation, which returns 0 for every position, so all rows
        // share one view type.
        return super.getItemViewType(position);
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, String data) {
        TextView text = holder.<TextView>findViewById(R.id.text);
        text.setText(data);
    }
}
