/*
 * Hosts three tab fragments switched by a RadioGroup and, while in the foreground, runs a BLE scan
 * for a device named "PXN-V9". The scan runs only while Bluetooth is on and CommunityClient
 * reports no device state. A match stops the scan and asks the user; one button connects through
 * CommunityClient, the other resumes scanning. The observer subscribed to CommunityClient restarts
 * the scan after a disconnect. initScan has to run in onCreate before onResume's startScan uses
 * scanCallback, and the subscription and service binding made in onCreate are undone in onDestroy.
 */
package com.lanvaro.v900.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaro.v900.R;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityObserver;
import com.lanvaro.v900.service.CommunityService;
import com.lanvaro.v900.service.ICommunityObserver;
import com.lanvaro.v900.ui.dialog.CommonAlertDialog;
import com.lanvaro.v900.ui.dialog.DialogInterface;
import com.lanvaro.v900.ui.fragment.GameFragment;
import com.lanvaro.v900.ui.fragment.HomeFragment2;
import com.lanvaro.v900.ui.fragment.TestFragment2;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {

    /**
     * Caches each tab's fragment by its radio-button id; the default given to get is used only
     * when the id has no entry yet.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * The fragment now showing, which is hidden on the next tab switch.
     */
    private Fragment lastFragment;

    private ScanCallback scanCallback;
    /**
     * The matched device, whose name and address the pair dialog uses.
     */
    private BluetoothDevice scanResult;
    /**
     * Set by the first matching scan result and cleared by "否" in the pair dialog or by a
     * disconnect, so later matches are ignored until then.
     */
    private volatile boolean deviceFound = false;
    private ICommunityObserver observer = new CommunityObserver() {
        @Override
        public void onStateChange(int state, String name, String address) {
            switch (state) {
                // A disconnect re-arms deviceFound and restarts the search.
                case CommunityService.STATE_DISCONNECTED:
                    Timber.d("开始搜索");
                    deviceFound = false;
                    startScan();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are not restored when the screen is recreated: the tab listener adds
        // them anew, and restored ones would stay in the container under them.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        initView();
        initScan();

        // The observer is subscribed before the service is bound.
        CommunityClient.getInstance().subscribe(observer);
        CommunityClient.getInstance().bindService(this);
    }

    private void initScan() {
        // The callback is created even with Bluetooth off, so the scan in onResume can run once it
        // is turned on.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, @NonNull ScanResult result) {
                Timber.d("onScanResult : [%s]:%s", result.getDevice().getName(), result.getDevice().getAddress());
                String name = result.getDevice().getName();
                // Names are compared ignoring case, so "pxn-v9" also matches, and devices that
                // report no name are skipped.
                if (!TextUtils.isEmpty(name) &&
                        name.equalsIgnoreCase("PXN-V9") &&
                        !deviceFound) {
                    deviceFound = true;
                    // The scan stops before the dialog opens, so no further results arrive while
                    // the user decides.
                    stopScan();
                    scanResult = result.getDevice();
                    showPairDialog();// 提示配对

                }
                // Once CommunityClient reports any device state, scanning stops even when no match
                // was found.
                if (CommunityClient.getInstance().getDeviceState() != null) {
                    stopScan();
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Timber.d("onScanFailed : %s", errorCode);
            }
        };
    }

    private void showPairDialog() {

        // The negative button carries "是" and connects, and the positive button carries "否" and
        // resumes scanning.
        new CommonAlertDialog.Builder(this)
                .setTitleText("发现设备")
                .setMessageText(String.format("发现蓝牙设备%s，是否发起配对请求?", scanResult.getName()))
                .setNegativeText("是")
                .setPositiveText("否")
                .setWidth(0.8F)
                .setOnConfirmListener(new DialogInterface.OnConfirmListener<CommonAlertDialog>() {
                    @Override
                    public void onNegative(CommonAlertDialog dialog, View view) {
                        // deviceFound stays true after connecting, so no other match raises a
                        // dialog until the observer sees a disconnect.
                        CommunityClient.getInstance().connect(scanResult.getAddress());
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(CommonAlertDialog dialog, View view) {
                        // deviceFound is cleared, so the resumed scan offers the device again.
                        deviceFound = false;
                        dialog.dismiss();
                        // 继续扫描
                        startScan();
                    }
                })
                .build()
                .show();
    }

    private void initView() {
        ((RadioGroup) findViewById(R.id.rg_tab)).setOnCheckedChangeListener((group, checkedId) -> {
            Fragment fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            switch (checkedId) {
                case R.id.rb_home:
                    fragment = fragments.get(checkedId, new HomeFragment2());
                    break;

                case R.id.rb_game:
                    fragment = fragments.get(checkedId, new GameFragment());
                    break;

                case R.id.rb_test:
                    fragment = fragments.get(checkedId, new TestFragment2());
                    break;

                default:
                    return;
            }
            // The first selection of a tab adds its fragment to fl_content and hides the previous
            // one; later selections hide the previous one and show the cached fragment. For
            // example, home then game then home adds home, then hides home and adds game, then
            // hides game and shows home. commitAllowingStateLoss keeps a switch made after the
            // state is saved from throwing.
            if (!fragment.isAdded()) {
                if (lastFragment != null) {
                    transaction.hide(lastFragment);
                }
                transaction.add(R.id.fl_content, fragment).commitAllowingStateLoss();
                fragments.put(checkedId, fragment);
            } else {
                transaction.hide(lastFragment).show(fragment).commitAllowingStateLoss();
            }
            lastFragment = fragment;
        });

        // Clicking the home button checks it and fires the listener above, so the home tab is
        // shown at startup.
        findViewById(R.id.rb_home).performClick();

        findViewById(R.id.img_set).setOnClickListener(view -> startActivity(new Intent(MainActivity.this, SettingActivity.class)));
    }

    private void startScan() {
        // Stopping before starting means repeated calls, from onResume, a disconnect or "否", leave
        // at most one scan running on this callback.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() &&
                CommunityClient.getInstance().getDeviceState() == null) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            BluetoothLeScannerCompat.getScanner().startScan(scanCallback);
        }
    }

    private void stopScan() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume()");
        // Scanning is tied to the foreground: it starts here and stops in onPause.
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("onPause()");
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the binding and subscription made in onCreate.
        CommunityClient.getInstance().unbindService(this);
        CommunityClient.getInstance().unsubscribe(observer);
    }
}
