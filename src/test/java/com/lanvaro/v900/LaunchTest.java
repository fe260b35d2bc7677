/*
 * Drives LaunchActivity under Robolectric through its Bluetooth and location-permission checks.
 * Each test sets the adapter and permission state through Host before building the activity, then
 * answers what LaunchActivity asks for: the Bluetooth enable request, the permission prompt or the
 * app's settings screen. It then checks whether MainActivity is started or the launcher finishes.
 * The two denial tests depend on Host.answerPermissions treating a first denial as one the app may
 * ask about again and a second as final. That changes what the alert's positive button does.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;

import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.ui.activity.LaunchActivity;
import com.lanvaro.v900.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class LaunchTest extends AppTest {

    /**
     * setup() runs create, start, resume and visible, so every check LaunchActivity makes in those
     * callbacks has already run when the activity is returned.
     */
    private static LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void bluetoothOffIsTurnedOnThenMainOpens() {
        Host.bluetooth(false);
        Host.location(true);
        LaunchActivity launch = launch();

        // The shadow records the enable request made through startActivityForResult instead of
        // showing a system prompt, so the test must answer it itself.
        ShadowActivity.IntentForResult request = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Bluetooth is switched on before RESULT_OK is delivered, so any recheck of the adapter
        // sees what the real prompt would have left behind.
        Host.bluetooth(true);
        shadowOf(launch).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Advances the main looper by one second, so work the launcher posts with a delay runs
        // before the started activity is read.
        Host.idleFor(Duration.ofSeconds(1));

        assertEquals(MainActivity.class.getName(), started(launch).getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void grantOnThePromptOpensMain() {
        Host.bluetooth(true);
        Host.location(false);
        LaunchActivity launch = launch();

        // answerPermissions returns true only when a request was pending, so this also proves that
        // the prompt was shown.
        assertTrue(Host.answerPermissions(launch, true));

        assertEquals(MainActivity.class.getName(), started(launch).getComponent().getClassName());
    }

    @Test
    public void denialAlertAsksAgainOrCloses() {
        Host.bluetooth(true);
        Host.location(false);
        LaunchActivity launch = launch();
        // On this first denial the rationale flag goes from false to true, because Host sets it to
        // !grant && !previous. The app may therefore ask again.
        Host.answerPermissions(launch, false);

        assertTrue(dialog().isShowing());
        assertEquals("提示", text(dialog(), R.id.tv_title));
        assertEquals("去设置", text(dialog(), R.id.btn_positive));
        // With the rationale flag true, the positive button closes the alert and asks again; the
        // next line proves a new request is pending.
        Host.click(dialog(), R.id.btn_positive);
        assertFalse(dialog().isShowing());
        assertTrue(Host.answerPermissions(launch, false));
        // A second denial leaves the launcher open and shows the alert again instead of closing.
        assertFalse(launch.isFinishing());

        assertTrue(dialog().isShowing());
        assertEquals("退出", text(dialog(), R.id.btn_negative));
        Host.click(dialog(), R.id.btn_negative);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void afterASecondDenialGoToSettingsOpensTheAppsSettings() {
        Host.bluetooth(true);
        Host.location(false);
        LaunchActivity launch = launch();
        Host.answerPermissions(launch, false);
        Host.click(dialog(), R.id.btn_positive);
        // This second denial flips the rationale flag back to false, so the permission now counts
        // as denied for good.
        Host.answerPermissions(launch, false);

        // With the denial final, the same positive button opens the system page for this package
        // instead of asking again.
        Host.click(dialog(), R.id.btn_positive);
        ShadowActivity.IntentForResult settings = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + launch.getPackageName(), settings.intent.getDataString());
        // Location is granted before the settings screen returns. It returns RESULT_CANCELED, so
        // MainActivity opening shows that the launcher rechecks the permission and ignores the
        // result code.
        Host.location(true);
        shadowOf(launch).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Host.idleFor(Duration.ofSeconds(1));

        assertEquals(MainActivity.class.getName(), started(launch).getComponent().getClassName());
    }
}
