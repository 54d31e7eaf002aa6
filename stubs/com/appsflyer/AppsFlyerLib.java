// Stand-in for the AppsFlyer attribution SDK: the conversion listener that the app may set, and
// the two helpers through which AppsFlyerLib$1 saves a value and passes the attribution map on.
// Values are saved in the preferences file "appsflyer". It contacts no attribution server.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    public interface ConversionListener {
        void onAppOpenAttribution(Map<String, String> attribution);

        void onAttributionFailure(String error);
    }

    public static ConversionListener ˏॱ;

    static void access$2600(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static void access$4300(Map<String, String> attribution) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attribution);
        }
    }
}
