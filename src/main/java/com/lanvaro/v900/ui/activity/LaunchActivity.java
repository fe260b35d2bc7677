/*
 * Acts as the startup gate. It asks the user to turn Bluetooth on if it is off, then makes sure
 * fine location permission is granted, and then opens MainActivity and finishes. Control goes
 * checkBluetooth, then requestBluetooth and onActivityResult, then checkPermissions, and from
 * there either straight to toMain or through the system prompt to onRequestPermissionsResult. A
 * denial shows one alert dialog, kept in a field, that can retry, open the app's settings, or
 * quit. No layout is set, so the screen shows only the theme's window while this runs.
 */
package com.lanvaro.v900.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvaro.v900.ui.dialog.CommonAlertDialog;
import com.lanvaro.v900.ui.dialog.DialogInterface;

public class LaunchActivity extends AppCompatActivity {

    /**
     * The request codes let onActivityResult and onRequestPermissionsResult tell their callers
     * apart.
     */
    private static final int REQUEST_BLUETOOTH = 0x10;
    private static final int PERMISSION_REQUEST_CODE = 0x11;
    private static final int REQUEST_SETTINGS = 0x12;
    /**
     * Built on the first denial and reused on later ones, so repeated denials never stack dialogs.
     */
    private CommonAlertDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkBluetooth();
    }

    // 检查蓝牙是否开启
    private void checkBluetooth() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            requestBluetooth();
        } else {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        // A Handler made with no arguments posts to the current thread's looper, which is the main
        // thread here.
        Handler handler = new Handler();
        final String[] PERMISSIONS = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION//蓝牙扫描所需的定位权限
        };
        // Only PERMISSIONS[0] is checked, and the array holds only that one entry; if it is
        // already granted, MainActivity opens after one second.
        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            handler.postDelayed(this::toMain, 1000L);
        } else {
            // The user's answer comes back to onRequestPermissionsResult with
            // PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    private void toMain() {
        this.startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the launch screen off the back stack, so pressing back in MainActivity
        // does not bring it back.
        this.finish();
    }

    private void requestBluetooth() {
        // The user's choice comes back to onActivityResult with REQUEST_BLUETOOTH.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLUETOOTH);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Starts as granted, and any single denied entry clears the flag; a grant moves on at
            // once, with no one-second delay.
            boolean granted = true;
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                }
            }
            if (granted) {
                toMain();
            } else {
                showMissingPermission();
            }
        }
    }

    private void showMissingPermission() {
        if (dialog == null) {
            dialog = new CommonAlertDialog.Builder(this)
                    .setTitleText("提示")
                    .setMessageText("当前应用缺少必要权限.\n请点击\"设置\"-\"权限\"-打开所需权限.")
                    .setPositiveText("去设置")
                    .setNegativeText("退出")
                    .setWidth(0.8F)
                    .setOnConfirmListener(new DialogInterface.OnConfirmListener<CommonAlertDialog>() {
                        @Override
                        public void onNegative(CommonAlertDialog dialog, View view) {
                            // "退出" closes the launch screen without ever opening MainActivity.
                            finish();
                        }

                        @Override
                        public void onPositive(CommonAlertDialog dialog, View view) {
                            // The positive button runs the permission check again, which prompts
                            // once more or moves on to MainActivity, and then closes the dialog.
                            // Once the system no longer asks, the app's settings page opens
                            // instead, and the check runs again when it returns.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(LaunchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                checkPermissions();
                            } else {
                                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null)), REQUEST_SETTINGS);
                            }
                            dialog.dismiss();
                        }
                    })
                    .build();
        }

        // Shown again on every denial, whether the dialog was just built or is being reused.
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SETTINGS:
            case REQUEST_BLUETOOTH:
                // This runs whatever resultCode is, so refusing to enable Bluetooth still
                // continues to the permission step, and coming back from the app's settings
                // checks the permission again.
                checkPermissions();
                break;
        }
    }
}
