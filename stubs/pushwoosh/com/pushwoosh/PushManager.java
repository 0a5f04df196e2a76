// Stand-in for the Pushwoosh push SDK: keeps the badge and the tags on the device; no server is reached.
package com.pushwoosh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The badge and the tags live in the SharedPreferences file PREFS. A push is delivered as the
 * service would deliver it: a broadcast to the app's receivers (deliverPush).
 */
public class PushManager {
    private static final String TAG = "PushManager";

    public static final String PREFS = "pushwoosh";
    private static final String BADGE = "badge";
    private static final String TAG_PREFIX = "tag_";

    // Actions, after the app's package name, and extras that the app's receivers read.
    public static final String PUSH_MESSAGE_RECEIVE = ".action.PUSH_MESSAGE_RECEIVE";
    public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
    public static final String REGISTER_BROAD_CAST_ACTION = ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION";
    public static final String PUSH_DATA = "pw_data_json_string";
    public static final String REGISTER_EVENT = "REGISTER_EVENT";

    private final Context context;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    // All state is in SharedPreferences, so each call may return a new manager.
    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void onStartup(Context context) {
        Log.e(TAG, "onStartup");
    }

    // Registration always succeeds: the registration receivers get REGISTER_EVENT.
    public void registerForPushNotifications() {
        Intent intent = new Intent(context.getPackageName() + REGISTER_BROAD_CAST_ACTION);
        intent.putExtra(REGISTER_EVENT, "registered");
        context.sendBroadcast(intent);
    }

    public int getBadgeNumber() {
        return prefs(context).getInt(BADGE, 0);
    }

    public void setBadgeNumber(int badgeNumber) {
        prefs(context).edit().putInt(BADGE, badgeNumber).apply();
    }

    /**
     * Stores each value as a string and answers with every tag stored on the device.
     */
    public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callBack) {
        callBack.taskStarted();
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            editor.putString(TAG_PREFIX + tag.getKey(), String.valueOf(tag.getValue()));
        }
        editor.apply();

        Map<String, String> stored = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(TAG_PREFIX)) {
                stored.put(entry.getKey().substring(TAG_PREFIX.length()), (String) entry.getValue());
            }
        }
        callBack.onSentTagsSuccess(stored);
    }

    /**
     * Delivers a push as the service would: the badge goes up by one and the push JSON (with its
     * "userdata" object) is broadcast to the app's push receivers, with the app's C2D permission.
     */
    public static void deliverPush(Context context, String json) {
        PushManager pushManager = getInstance(context);
        pushManager.setBadgeNumber(pushManager.getBadgeNumber() + 1);
        String pkg = context.getPackageName();
        Intent intent = new Intent(pkg + PUSH_MESSAGE_RECEIVE);
        intent.putExtra(PUSH_DATA, json);
        context.sendBroadcast(intent, pkg + C2D_MESSAGE);
    }
}
