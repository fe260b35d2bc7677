/*
 * Opens SettingActivity from MainActivity's settings icon before and after pairing a simulated
 * Wheel. It checks the app, phone and firmware text, then follows the links to the instructions
 * and FAQ screens and the back button.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;

import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.host.Wheel;
import com.lanvaro.v900.ui.activity.FaqActivity;
import com.lanvaro.v900.ui.activity.InstructionActivity;
import com.lanvaro.v900.ui.activity.MainActivity;
import com.lanvaro.v900.ui.activity.SettingActivity;

import org.junit.Test;

public class SettingsTest extends AppTest {

    /**
     * Clicks the settings icon and builds the SettingActivity that MainActivity started, using its
     * intent.
     */
    private static SettingActivity open(MainActivity main) {
        main.findViewById(R.id.img_set).performClick();
        return Host.follow(main, SettingActivity.class);
    }

    @Test
    public void showsVersionsAndOpensInstructionsAndFaq() {
        Wheel wheel = new Wheel();
        MainActivity main = Host.start();
        View settings = open(main).getWindow().getDecorView();
        assertEquals("1.0.0", text(settings, R.id.tv_app_version));
        assertEquals(Build.MODEL, text(settings, R.id.tv_mobile));
        assertEquals(Build.VERSION.RELEASE, text(settings, R.id.tv_system));
        // Before pairing, the firmware field shows the not-connected text.
        assertEquals("设备未连接", text(settings, R.id.tv_firmware));

        // The wheel advertises to the running scan, the pair alert is answered, and the call waits
        // until the wheel's profile has been read.
        Host.pair(wheel);
        // A second SettingActivity is opened after pairing; the first one's firmware text is not
        // checked again.
        SettingActivity setting = open(main);
        assertEquals("V1.3", text(setting.getWindow().getDecorView(), R.id.tv_firmware));
        setting.findViewById(R.id.tv_instruction).performClick();
        Host.follow(setting, InstructionActivity.class);
        // follow takes the next started activity, so each link must be clicked and followed in
        // this order.
        setting.findViewById(R.id.tv_faq).performClick();
        Host.follow(setting, FaqActivity.class);
        setting.findViewById(R.id.img_back).performClick();
        assertTrue(setting.isFinishing());
    }
}
