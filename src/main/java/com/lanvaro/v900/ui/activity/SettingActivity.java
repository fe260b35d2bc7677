/*
 * Shows the app version, phone model, OS version and the connected device's firmware version, with
 * links to the instruction and FAQ screens.
 */
package com.lanvaro.v900.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvaro.v900.R;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.utils.AppTools;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_v2);

        TextView tv_app = findViewById(R.id.tv_app_version);
        TextView tv_phone = findViewById(R.id.tv_mobile);
        TextView tv_system = findViewById(R.id.tv_system);
        TextView tv_firmware = findViewById(R.id.tv_firmware);

        tv_app.setText(AppTools.getVersionName(this));
        tv_phone.setText(AppTools.getSystemModel());
        tv_system.setText(AppTools.getSystemVersion());

        // A null device state means no device is connected; otherwise the firmware version is
        // major.minor, e.g. major 1 and minor 2 give "1.2", placed into the setting_version
        // string.
        if (CommunityClient.getInstance().getDeviceState() == null) {
            tv_firmware.setText(getString(R.string.setting_disconnected));
        } else {
            tv_firmware.setText(getString(
                    R.string.setting_version,
                    CommunityClient.getInstance().getDeviceState().majorVer + "." +
                            CommunityClient.getInstance().getDeviceState().minorVer));
        }

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_instruction).setOnClickListener(v -> startActivity(new Intent(SettingActivity.this, InstructionActivity.class)));
        findViewById(R.id.tv_faq).setOnClickListener(v -> startActivity(new Intent(SettingActivity.this, FaqActivity.class)));
    }
}
