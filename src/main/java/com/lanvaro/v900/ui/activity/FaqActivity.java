/*
 * Lists FAQ entries in a RecyclerView, built from two parallel string-array resources, and expands
 * or collapses an entry when it is tapped. onCreate runs initView before initData because initData
 * adds items to the adapter that initView creates and attaches.
 */
package com.lanvaro.v900.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.ui.adapter.FaqAdapter;
import com.lanvaro.v900.ui.bean.FaqItem;

public class FaqActivity extends AppCompatActivity {

    private FaqAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.img_back).setOnClickListener(view -> finish());

        ((RecyclerView) findViewById(R.id.rv_list)).setAdapter(adapter = new FaqAdapter());

        adapter.setItemClickListener((view, position) -> {
            // Flips the tapped item's expanded flag and redraws only that row, so the adapter can
            // show or hide the answer.
            adapter.getData().get(position).setExpanded(!adapter.getData().get(position).isExpanded());
            adapter.notifyItemChanged(position);
        });
    }

    private void initData() {
        String[] questions = this.getResources().getStringArray(R.array.questions);
        String[] answers = this.getResources().getStringArray(R.array.answers);
        // Questions and answers are paired by index, so the answers array needs at least as many
        // entries as questions or answers[i] throws; the first two items (i = 0 and 1) start
        // expanded.
        for (int i = 0; i < questions.length; i++) {
            adapter.getData().add(new FaqItem(questions[i], answers[i], i < 2));
        }
        // One full refresh after all items are added, instead of one per item.
        adapter.notifyDataSetChanged();
    }

}
