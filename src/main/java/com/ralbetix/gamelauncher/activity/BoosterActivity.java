/*
 * Measures available memory and asks the system to kill the background processes of every
 * installed package without the system flag, except this app's own. It then measures again and
 * shows the difference and the new total.
 */
package com.ralbetix.gamelauncher.activity;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.util.DeviceInfoUtils;

/**
 * Kills the background processes of the installed non-system apps and shows the memory freed
 * and the memory now free.
 */
public class BoosterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tab_booster);

        long before = DeviceInfoUtils.getAvailableMemory(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            // FLAG_SYSTEM is a bit in flags, and a zero result means a non-system app. The
            // launcher's own package is skipped so it never asks to kill itself.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getPackageName())) {
                activityManager.killBackgroundProcesses(info.packageName);
            }
        }
        // Available memory can fall between the two readings, so the freed figure is clamped at
        // zero: 900 MB before and 880 MB after shows 0 freed.
        long after = DeviceInfoUtils.getAvailableMemory(this);

        ((TextView) findViewById(R.id.textViewFreed)).setText(getString(R.string.booster_freed, DeviceInfoUtils.formatBytes(Math.max(0, after - before))));
        ((TextView) findViewById(R.id.textViewAvailable)).setText(getString(R.string.booster_available, DeviceInfoUtils.formatBytes(after)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
