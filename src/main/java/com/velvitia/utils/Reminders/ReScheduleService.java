package com.velvitia.utils.Reminders;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * A started service that cannot be bound. It reschedules every stored reminder on the main thread
 * in onStartCommand.
 */
public class ReScheduleService extends Service {
    private boolean debug = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent pIntent, int flags, int startId) {

        if (debug)
            Toast.makeText(this, "ReScheduleService: onStartCommand() Called", Toast.LENGTH_LONG).show();

        //Re-scheduling Alarms
        NotificationManager notificationManager = new NotificationManager();
        notificationManager.reScheduleAllAlarms(this);
        stopSelf(startId);

        // Returns the default Service start mode. The service stops itself once the alarms are set.
        return super.onStartCommand(pIntent, flags, startId);
    }
}
