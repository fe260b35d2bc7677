package com.lanvaro.v900.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.lanvaro.v900.R;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityService;
import com.lanvaro.v900.ui.activity.LaunchActivity;
import com.lanvaro.v900.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import timber.log.Timber;

/**
 * The host's part under Robolectric: what Android does around the app and Robolectric leaves
 * undone. Bluetooth on, the location permission granted, CommunityService bound as Android binds
 * it, each started Activity followed, the main looper run. Shared by the start and the tests.
 */
public final class Host {

    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static ServiceController<CommunityService> service;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric runs many app starts in one process: forgets what the app kept in static state
     * from an earlier one.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Host.class.getClassLoader(),
                        CommunityClient.class.getName() + "$Holder"), "INSTANCE",
                ReflectionHelpers.callConstructor(CommunityClient.class));
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Timber.uprootAll();
    }

    public static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    public static void location(boolean granted) {
        if (granted) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Answers the Activity's pending permission request as the person at the phone would, through
     * the result Android delivers. As from Android 11, a first denial lets the app ask again and a
     * second one is for good. Returns false when nothing was asked.
     */
    public static boolean answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            return false;
        }
        String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String name : names) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(name,
                    !grant && !activity.shouldShowRequestPermissionRationale(name));
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        idle();
        return true;
    }

    /**
     * Creates the real CommunityService and hands its binder to whoever binds it.
     */
    public static void bindService() {
        service = Robolectric.buildService(CommunityService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), CommunityService.class),
                service.get().onBind(new Intent(app(), CommunityService.class)));
    }

    /**
     * The CommunityService bound last, to end as Android ends it.
     */
    public static ServiceController<CommunityService> service() {
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Creates, starts and resumes the Activity that from started last, as Android would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /**
     * Starts the app from its launcher Activity on a phone with Bluetooth on and the location
     * permission granted, and follows it to MainActivity.
     */
    public static MainActivity start() {
        bluetooth(true);
        location(true);
        bindService();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idleFor(Duration.ofSeconds(1));
        return follow(launch, MainActivity.class);
    }

    /**
     * Starts the app and connects it to the wheel.
     */
    public static MainActivity connect(Wheel wheel) {
        MainActivity main = start();
        pair(wheel);
        return main;
    }

    /**
     * Lets the running scan find the wheel, answers "是" in the pair dialog and waits until the
     * wheel's state and profile are read.
     */
    public static void pair(Wheel wheel) {
        wheel.advertise();
        idle();
        click(ShadowDialog.getLatestDialog(), R.id.btn_negative);
        until(() -> CommunityClient.getInstance().getDeviceProfile() != null);
    }

    public static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        idle();
    }
}
