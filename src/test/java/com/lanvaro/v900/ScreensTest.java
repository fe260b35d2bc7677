/*
 * Builds InstructionActivity, FaqActivity and AboutActivity directly and checks each screen's list
 * or text. After each tap it advances the main looper by a fixed time, so scrolls and toggles
 * finish before positions or visibility are read.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.ui.activity.AboutActivity;
import com.lanvaro.v900.ui.activity.FaqActivity;
import com.lanvaro.v900.ui.activity.InstructionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The screens reached from Settings, and About.
 */
public class ScreensTest extends AppTest {

    @Test
    public void instructionsIndexScrollsToItsPagesAndGoesToTop() {
        InstructionActivity instructions = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        RecyclerView pages = instructions.findViewById(R.id.rv_list);
        LinearLayoutManager layout = (LinearLayoutManager) pages.getLayoutManager();
        // The instructions list has 20 items; the index entries inside item 1 point to later
        // positions.
        assertEquals(20, pages.getAdapter().getItemCount());

        // The index view tagged with the Integer 6 scrolls the list to adapter position 6;
        // findViewWithTag matches tags by equals.
        pages.findViewHolderForAdapterPosition(1).itemView.findViewWithTag(6).performClick();
        // Two seconds of looper time let the scroll settle before the first visible position is
        // read.
        Host.idleFor(Duration.ofSeconds(2));
        assertEquals(6, layout.findFirstVisibleItemPosition());

        // The go-to-top view scrolls back, so position 0 is first again.
        instructions.findViewById(R.id.tv_go_top).performClick();
        Host.idleFor(Duration.ofSeconds(2));
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void faqOpensTheFirstTwoAndATapToggles() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        RecyclerView list = faq.findViewById(R.id.rv_list);
        // All four questions are laid out as children, so getChildAt(i) is adapter position i.
        assertEquals(4, list.getChildCount());
        assertEquals("如何修改按键映射？", text(list.getChildAt(1), R.id.tv_question));
        // The first two answers start expanded and the last two start hidden.
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < 4; i++) {
            assertEquals(shown[i], list.getChildAt(i).findViewById(R.id.tv_answer).getVisibility());
        }

        // Tapping row 2 opens its answer and tapping row 0 closes its own; only those two rows are
        // checked afterwards.
        list.getChildAt(2).performClick();
        list.getChildAt(0).performClick();
        // Half a second of looper time lets the toggles finish before visibility is read.
        Host.idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.tv_answer).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_answer).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version field shows a label prefix followed by the version name.
        assertEquals("版本号：1.0.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        about.findViewById(R.id.img_back).performClick();
        assertTrue(about.isFinishing());
    }
}
