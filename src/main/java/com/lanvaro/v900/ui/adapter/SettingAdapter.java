/*
 * Shows settings entries as plain text rows, all in one layout.
 */
package com.lanvaro.v900.ui.adapter;

import android.widget.TextView;

import com.lanvaro.v900.R;

import java.util.List;

public class SettingAdapter extends BaseAdapter<String> {

    public SettingAdapter(List<String> list) {
        super(list);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_setting;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, String data) {
        // The text view is found through the holder cache, so a recycled row skips the view
        // search.
        TextView text = holder.<TextView>findViewById(R.id.text);
        text.setText(data);
    }

}
