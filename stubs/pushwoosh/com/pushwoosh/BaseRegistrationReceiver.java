// Stand-in for the Pushwoosh push SDK: turns a registration broadcast into onRegisterActionReceive.
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the app for "<package>.com.pushwoosh.REGISTER_BROAD_CAST_ACTION", which
 * PushManager.registerForPushNotifications sends.
 */
public abstract class BaseRegistrationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onRegisterActionReceive(context, intent);
    }

    public abstract void onRegisterActionReceive(Context context, Intent intent);
}
