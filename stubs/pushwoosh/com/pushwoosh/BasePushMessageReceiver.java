// Stand-in for the Pushwoosh push SDK: turns a push broadcast into onMessageReceive.
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the app for "<package>.action.PUSH_MESSAGE_RECEIVE"; the push JSON is the extra
 * PushManager.PUSH_DATA (see PushManager.deliverPush).
 */
public abstract class BasePushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessageReceive(intent);
    }

    protected abstract void onMessageReceive(Intent intent);
}
