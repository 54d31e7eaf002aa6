// Stand-in for the maker's push library and Firebase Cloud Messaging. No push service is reached:
// the registration token is whatever the preferences file "vcpush" holds under "registration_id".
package com.renralia.vcode.fcm;

import android.app.Activity;
import android.content.Context;

public class VCPushNotification {
    public static String getRegisterId(Activity activity) {
        return activity.getSharedPreferences("vcpush", Context.MODE_PRIVATE).getString("registration_id", "");
    }
}
