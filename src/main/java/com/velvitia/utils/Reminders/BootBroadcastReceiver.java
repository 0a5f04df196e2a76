/*
 * Starts ReScheduleService whenever a broadcast arrives. That service calls reScheduleAllAlarms to
 * set every stored reminder's alarm again, which is needed because AlarmManager clears its alarms
 * on reboot.
 */
package com.velvitia.utils.Reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class BootBroadcastReceiver extends BroadcastReceiver {

    private boolean logEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (logEnabled)
            Toast.makeText(context, "Boot Completed", Toast.LENGTH_LONG).show();

        Intent serviceIntent = new Intent(context, ReScheduleService.class);
        context.startService(serviceIntent);

    }
}
