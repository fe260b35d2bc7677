/*
 * Shows the twenty instruction-book images in a vertical RecyclerView, with a back button and a
 * "go top" control. The layout manager replaces smooth scrolling with a scroller that caps how
 * long a scroll takes and stops the target item at the top of the list. onClick scrolls to the
 * position stored as an Integer tag on the clicked view, and the activity itself is passed to
 * InstructionAdapter together with the image list.
 */
package com.lanvaro.v900.ui.activity;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.ui.adapter.InstructionAdapter;

import java.util.Arrays;

public class InstructionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Drawable ids in display order; an image's list position is its index here, 0 through 19.
     */
    private static final Integer[] instructions = {
            R.drawable.instruction_book_1,
            R.drawable.instruction_book_2,
            R.drawable.instruction_book_3,
            R.drawable.instruction_book_4,
            R.drawable.instruction_book_5,
            R.drawable.instruction_book_6,
            R.drawable.instruction_book_7,
            R.drawable.instruction_book_8,
            R.drawable.instruction_book_9,
            R.drawable.instruction_book_10,
            R.drawable.instruction_book_11,
            R.drawable.instruction_book_12,
            R.drawable.instruction_book_13,
            R.drawable.instruction_book_14,
            R.drawable.instruction_book_15,
            R.drawable.instruction_book_16,
            R.drawable.instruction_book_17,
            R.drawable.instruction_book_18,
            R.drawable.instruction_book_19,
            R.drawable.instruction_book_20
    };
    private RecyclerView rv_list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        findViewById(R.id.img_back).setOnClickListener(view -> finish());

        // The lambda reads rv_list only when tapped, and by then the next lines have assigned it.
        findViewById(R.id.tv_go_top).setOnClickListener(view -> rv_list.smoothScrollToPosition(0));

        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this) {

            // 自定义平滑滚动：限制滚动时长，并让目标项停在顶部
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // The distance is capped before the base class turns it into a duration,
                        // so a 10000 px scroll is timed as if it were 2500 px and long jumps stay
                        // quick.
                        int MAX_SCROLL_SIZE = 2500;
                        return super.calculateTimeForScrolling(dx > MAX_SCROLL_SIZE ? MAX_SCROLL_SIZE : dx);
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        // 返回值为SNAP_TO_START时可以使列表项在RecyclerView的顶部显示，
                        // 而返回值SNAP_TO_END会让列表项在底部显示
                        return SNAP_TO_START;
                    }
                };
                // The scroller has to know the target before it starts, so that it keeps scrolling
                // until that item is laid out and then snaps it into place.
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }
        });

        // Arrays.asList wraps the static array as a fixed-size list in the same order, so adapter
        // positions match the array indexes.
        InstructionAdapter instructionAdapter = new InstructionAdapter(Arrays.asList(instructions), this);
        rv_list.setAdapter(instructionAdapter);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views without an Integer tag are ignored; a tag of 3 scrolls until the
        // fourth image sits at the top.
        if (view.getTag() == null || !(view.getTag() instanceof Integer)) {
            return;
        }
        rv_list.smoothScrollToPosition((Integer) view.getTag());
    }
}
