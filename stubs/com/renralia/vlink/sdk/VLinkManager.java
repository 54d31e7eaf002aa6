// Stand-in for the maker's device-link SDK: the device's ANDROID_ID, and a terminal key made at
// random on the first call and kept in the preferences file "vlink" under "terminal_key".
package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class VLinkManager {
    public static String getAndroidID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getTerminalKey(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("vlink", Context.MODE_PRIVATE);
        String key = prefs.getString("terminal_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            prefs.edit().putString("terminal_key", key).commit();
        }
        return key;
    }
}
