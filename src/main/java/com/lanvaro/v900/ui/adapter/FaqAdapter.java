/*
 * Shows FAQ entries as collapsible rows, each with a numbered label, question, answer and arrow.
 */
package com.lanvaro.v900.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.ui.bean.FaqItem;

public class FaqAdapter extends BaseAdapter<FaqItem> {

    public FaqAdapter() {
        // Starts with an empty list; entries are added through getData().
        super(null);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_faq;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, FaqItem data) {
        TextView index = holder.findViewById(R.id.tv_index);
        TextView question = holder.findViewById(R.id.tv_question);
        TextView answer = holder.findViewById(R.id.tv_answer);
        ImageView arrow = holder.findViewById(R.id.img_arrow);

        // Labels are one-based: position 0 shows Q1, position 4 shows Q5.
        index.setText("Q" + (position + 1));
        question.setText(data.getQuestion());
        answer.setText(data.getAnswer());
        // Expanded rows show the answer with the arrow at 0 degrees; collapsed rows hide it with
        // GONE and turn the arrow to -90. A change to isExpanded shows only after the row is
        // rebound.
        answer.setVisibility(data.isExpanded() ? View.VISIBLE : View.GONE);
        arrow.setRotation(data.isExpanded() ? 0 : -90);

    }

}
