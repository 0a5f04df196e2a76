package com.velvitia.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * One wake lock for the whole app. It turns the screen on when acquired (a reminder firing on a
 * locked phone) and keeps it on until released. A new acquire replaces the lock held before.
 */
public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context ctx) {
        if (wakeLock != null) wakeLock.release();

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "velvitia:WakeLocker");
        wakeLock.acquire();
    }

    // Nothing happens when no lock is held.
    public static void release() {
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
    }
}
