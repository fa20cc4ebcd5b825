/*
 * Turns each battery broadcast into a percentage and stores it in a shared static field.
 */
package com.sellevik.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.sellevik.app.RunFastApplication;

/**
 * Registered for ACTION_BATTERY_CHANGED: keeps the battery charge, in percent, in
 * RunFastApplication.batteryLevel.
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: level 45 of scale 50 gives 90. A missing level stays -1 with
        // scale 100. A non-positive scale leaves level unchanged.
        RunFastApplication.batteryLevel = scale > 0 ? level * 100 / scale : level;
    }
}
