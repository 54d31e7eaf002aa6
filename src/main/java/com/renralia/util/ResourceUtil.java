package com.renralia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The id of the string "app_name". Push notifications are posted under it.
     */
    public static int getAppNameId(Context context) {
        return context.getResources().getIdentifier("app_name", "string", context.getPackageName());
    }

    /**
     * Saves into the game's PlayerPrefs file, the one that shortcut.Utility uses too.
     */
    public static void savePrefs(Context context, String prefsKey, String prefsData) {
        SharedPreferences prefs =
                context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        prefs.edit().putString(prefsKey, prefsData).commit();
    }
}
