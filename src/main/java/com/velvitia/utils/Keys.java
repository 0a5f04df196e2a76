package com.velvitia.utils;

/**
 * Static and not final, so these ad placement IDs can be reassigned at runtime.
 */
public class Keys {

    //HISNII_TAB Native Ad Placement ID
    public static String Hisnii_Tab_Native_AD_ID = "YOUR_HISNII_TAB_NATIVE_AD_ID";

    //Reminder_TAB Native Ad Placement ID
    public static String Reminder_Tab_Native_AD_ID = "YOUR_REMINDER_TAB_NATIVE_AD_ID";

    //MainActivity Full Screen Ad Placement ID
    public static String MainActivity_FullScreen_AD_ID = "YOUR_MAIN_ACTIVITY_FULLSCREEN_AD_ID";

}
