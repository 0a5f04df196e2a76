/*
 * Sends one PushWoosh tag at a time about this device: the current language name, a database
 * version number, or the time a reminder was opened. Each method puts one key from Tags into a map
 * and hands it to PushManager.sendTags with a callback that only logs. A failed send is logged and
 * not retried, and nothing is returned to the caller. The three methods differ only in their key
 * and value.
 */
package com.velvitia.utils.PushWoosh;

import android.content.Context;
import android.util.Log;

import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PushWooshSender {
    public static void sendLanguageWoosh(Context context) {
        Log.e("sendWoosh", "PW_EVENT_LANGUAGE");
        HashMap<String, Object> attributes = new HashMap<>();
        // The value is the language name that Localization gives for this context.
        attributes.put(Tags.PW_EVENT_LANGUAGE, Localization.getCurrentLanguageName(context));

        SendPushTagsCallBack callBack = new SendPushTagsCallBack() {
            @Override
            public void taskStarted() {
                Log.e("SendPushTagsCallBack", "taskStarted: Called");
            }

            @Override
            public void onSentTagsSuccess(Map<String, String> map) {
                Log.e("SendPushTagsCallBack", "onSentTagsSuccess: Called");
            }

            @Override
            public void onSentTagsError(Exception e) {
                Log.e("SendPushTagsCallBack", "onSentTagsError: Called");
            }
        };

        PushManager.sendTags(context, attributes, callBack);
    }

    public static void sendDBWoosh(Context context, int dbNewVersion) {
        Log.e("sendWoosh", "PW_EVENT_DB_VERSION");
        HashMap<String, Object> attributes = new HashMap<>();
        // The version the caller passes is stored as an Integer value.
        attributes.put(Tags.PW_EVENT_DB_VERSION, dbNewVersion);

        SendPushTagsCallBack callBack = new SendPushTagsCallBack() {
            @Override
            public void taskStarted() {
                Log.e("SendPushTagsCallBack", "taskStarted: Called");
            }

            @Override
            public void onSentTagsSuccess(Map<String, String> map) {
                Log.e("SendPushTagsCallBack", "onSentTagsSuccess: Called");
            }

            @Override
            public void onSentTagsError(Exception e) {
                Log.e("SendPushTagsCallBack", "onSentTagsError: Called");
            }
        };

        PushManager.sendTags(context, attributes, callBack);
    }

    public static void sendReminderWoosh(Context context) {
        Log.e("sendWoosh", "PW_EVENT_REMINDER_OPEN");
        HashMap<String, Object> attributes = new HashMap<>();
        // The value is the moment this method runs, as a Date.
        attributes.put(Tags.PW_EVENT_REMINDER_OPEN, new Date());

        SendPushTagsCallBack callBack = new SendPushTagsCallBack() {
            @Override
            public void taskStarted() {
                Log.e("SendPushTagsCallBack", "taskStarted: Called");
            }

            @Override
            public void onSentTagsSuccess(Map<String, String> map) {
                Log.e("SendPushTagsCallBack", "onSentTagsSuccess: Called");
            }

            @Override
            public void onSentTagsError(Exception e) {
                Log.e("SendPushTagsCallBack", "onSentTagsError: Called");
            }
        };

        PushManager.sendTags(context, attributes, callBack);
    }
}
