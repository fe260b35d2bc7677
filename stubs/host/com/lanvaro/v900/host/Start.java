/*
 * Launches the app under Robolectric and reports where it ends up. It resets Host and creates the
 * Wheel first, so the wheel's connection hook is in place before the app starts. The advertisement
 * follows Host.start(), since it only reaches scans that are already running. It then prints the
 * visible fragment and the latest dialog's texts. Finally it draws the screen, plus any showing
 * dialog dimmed and centred over it, into target/start.png.
 */
package com.lanvaro.v900.host;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvaro.v900.R;
import com.lanvaro.v900.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README: mvn -Pstart test): launches it at LaunchActivity under Robolectric with
 * the wheel stand-in in range, goes on to MainActivity and lets its scan find the wheel. Prints
 * what it reached and draws the screen to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        Host.reset();
        Wheel wheel = new Wheel();
        MainActivity main = Host.start();
        wheel.advertise();
        Host.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        String tab = "";
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                tab = fragment.getClass().getSimpleName();
            }
        }
        System.out.println("Activity: " + main.getClass().getSimpleName());
        System.out.println("Tab: " + tab);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + text(dialog, R.id.tv_title) + " / " + text(dialog, R.id.tv_msg)
                    + " [" + text(dialog, R.id.btn_negative) + "] [" + text(dialog, R.id.btn_positive) + "]");
        }

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
