/*
 * Shows the about screen, fills the version line from the about_version string with the name from
 * AppTools.getVersionName, and closes when the back image is tapped.
 */
package com.lanvaro.v900.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.AppTools;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, AppTools.getVersionName(this)));

        // All four views share this activity as their click listener, so onClick tells them apart
        // by view id.
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_check_update).setOnClickListener(this);
        findViewById(R.id.tv_version_intro).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Closing this screen returns to whichever activity opened it.
                finish();
                break;
        }
    }

}
