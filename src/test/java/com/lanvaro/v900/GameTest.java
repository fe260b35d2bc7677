/*
 * Exercises the game tab. Choosing a console filters the seeded profiles, the list's last row adds
 * a profile and any other row opens one for editing, and a swiped row reveals rename and delete
 * actions that write through to the profile table. The helpers switch to the tab, read row labels,
 * and count stored rows through the app's DAO session. A row without the label view reads as "+",
 * which is why every expected list ends with "+".
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.app.PxnApp;
import com.lanvaro.v900.constant.BundleKeys;
import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.host.Wheel;
import com.lanvaro.v900.ui.activity.MainActivity;
import com.lanvaro.v900.ui.activity.ProfileActivity2;
import com.lanvaro.v900.ui.bean.ProfileEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class GameTest extends AppTest {

    static MainActivity gameTab(MainActivity main) {
        // The tab's content is shown only after the click and idling.
        main.findViewById(R.id.rb_game).performClick();
        Host.idle();
        return main;
    }

    /**
     * The text of each row's first TextView found by id, top to bottom.
     */
    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(id);
            // Rows lacking the id view, such as the add row, read as "+".
            texts.add(text == null ? "+" : text(list.getChildAt(i), id));
        }
        return texts;
    }

    static long stored() {
        // Counts rows in the database itself, independent of what any list shows.
        return PxnApp.getDaoSession().getProfileEntityDao().count();
    }

    @Test
    public void consolesAndTheirSeededProfiles() {
        MainActivity main = gameTab(Host.start());
        RecyclerView consoles = main.findViewById(R.id.rv_console);
        RecyclerView games = main.findViewById(R.id.rv_game);

        assertEquals(List.of("PC", "PS3", "PS4", "XBox-one", "Switch"), rows(consoles, R.id.tv_name));
        // The first console, PC, is selected at start and lists two profiles. Clicking the third
        // console, PS4, leaves one.
        assertEquals(List.of("拉力赛", "卡车模拟", "+"), rows(games, R.id.tv_name));
        consoles.getChildAt(2).performClick();
        Host.idle();
        assertEquals(List.of("赛道竞速", "+"), rows(games, R.id.tv_name));
        // The first start seeds six stored profiles, across consoles as well as those listed.
        assertEquals(6, stored());

        // The seed goes in once: a second start keeps the six.
        gameTab(Host.start());
        assertEquals(6, stored());
    }

    @Test
    public void connectedListsTheWheelsConsole() {
        MainActivity main = gameTab(Host.start());
        RecyclerView consoles = main.findViewById(R.id.rv_console);
        // Switch is chosen before pairing. The paired wheel then narrows the consoles to PC alone
        // and lists PC's profiles.
        consoles.getChildAt(4).performClick();
        Host.pair(new Wheel());

        assertEquals(List.of("PC"), rows(consoles, R.id.tv_name));
        RecyclerView games = main.findViewById(R.id.rv_game);
        assertEquals(List.of("拉力赛", "卡车模拟", "+"), rows(games, R.id.tv_name));
        games.getChildAt(2).performClick();
        // The add row passes console 1, the same value the unconnected PC tab passes.
        assertEquals(1, started(main).getIntExtra(BundleKeys.PROFILE_CONSOLE, 0));
    }

    @Test
    public void lastRowAddsAndARowEdits() {
        MainActivity main = gameTab(Host.start());
        RecyclerView games = main.findViewById(R.id.rv_game);

        games.getChildAt(2).performClick();
        Intent add = started(main);
        assertEquals(ProfileActivity2.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra(BundleKeys.PROFILE_CONSOLE, 0));

        // Clicking a row's content view opens the edit screen with that entity as a Serializable
        // extra.
        games.getChildAt(1).findViewById(R.id.content).performClick();
        Intent edit = started(main);
        assertEquals("卡车模拟", ((ProfileEntity) edit.getSerializableExtra(BundleKeys.PROFILE_BEAN)).getName());
    }

    @Test
    public void swipedRowRenamesAndDeletes() {
        MainActivity main = gameTab(Host.start());
        RecyclerView games = main.findViewById(R.id.rv_game);
        View row = games.getChildAt(0);
        int width = row.getWidth();

        // The finger moves left from 10 px inside the right edge to 200 px inside it. After 300 ms
        // of settling, the row has scrolled by exactly the rename and delete widths, which means
        // fully open.
        touch(row, width - 10, 20, width - 60, 20, width - 200, 20);
        Host.idleFor(java.time.Duration.ofMillis(300));
        View rename = row.findViewById(R.id.tv_rename);
        assertEquals(rename.getWidth() + row.findViewById(R.id.tv_del).getWidth(), row.getScrollX());

        rename.performClick();
        EditText input = dialog().findViewById(R.id.et_input);
        assertEquals("拉力赛", input.getText().toString());
        // An empty name is rejected with a toast, and the dialog stays open.
        input.setText("");
        Host.click(dialog(), R.id.btn_positive);
        assertEquals("Input something! or click Cancel", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        input.setText("雪地拉力");
        Host.click(dialog(), R.id.btn_positive);
        assertFalse(dialog().isShowing());
        // The rename reaches the database as well as the list.
        assertEquals("雪地拉力", PxnApp.getDaoSession().getProfileEntityDao().loadAll().get(0).getName());
        assertEquals(List.of("雪地拉力", "卡车模拟", "+"), rows(games, R.id.tv_name));

        row.findViewById(R.id.tv_del).performClick();
        // After 500 ms the row is gone: five profiles remain, and the truck profile moves up to
        // index 0.
        Host.idleFor(java.time.Duration.ofMillis(500));
        assertEquals(5, stored());
        assertEquals(List.of("卡车模拟", "+"), rows(games, R.id.tv_name));

        // The row that moved up acts on its own profile.
        row = games.getChildAt(0);
        // The reused row at index 0 must now open and rename the truck profile, not the deleted
        // one.
        row.findViewById(R.id.content).performClick();
        assertEquals("卡车模拟", ((ProfileEntity) started(main).getSerializableExtra(BundleKeys.PROFILE_BEAN)).getName());
        row.findViewById(R.id.tv_rename).performClick();
        assertEquals("卡车模拟", ((EditText) dialog().findViewById(R.id.et_input)).getText().toString());
    }
}
