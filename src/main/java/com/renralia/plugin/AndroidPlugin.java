/*
 * Static helpers for Unity scripts that read device and app facts through the activity held in
 * UnityPlayer.currentActivity and return them as strings, or log them. getAppliVersion and
 * getNetworkCarrier fall back to an empty string when the lookup fails, while getCurrentDate and
 * getTimeZone need no activity at all.
 */
package com.renralia.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.renralia.vlink.sdk.VLinkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

// Unity専用のプラグイン
public class AndroidPlugin {

    // インスタンス化させない
    private AndroidPlugin() {

    }

    // 現在のActivityクラス名を出力する
    static public void outputActivityClassName() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(3);
            // Index 0 is the most recently active task; an empty list makes get throw, the catch
            // below swallows that, and nothing is logged.
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            String activityName = componentInfo.getClassName();
            Log.d("AndroidPlugin", activityName);
        } catch (Exception e) {
        }
    }

    static public String getTerminalKey() {
        Activity activity = UnityPlayer.currentActivity;
        return VLinkManager.getTerminalKey(activity);
    }

    static public String getAppliVersion() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return "";
        }
        PackageManager pm = activity.getPackageManager();
        String versionName = "";
        try {
            // VersionName
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            // 取れない場合は空文字
            versionName = "";
        }
        return versionName;
    }

    static public String getAndroidID() {
        Activity activity = UnityPlayer.currentActivity;
        return VLinkManager.getAndroidID(activity);
    }

    static public String getNetworkCarrier() {
        Activity activity = UnityPlayer.currentActivity;
        // Starts as null so that any failure, including a null activity making getSystemService
        // throw inside the try, ends in the empty string below.
        String tel = null;
        try {
            // キャリアの名前(docomo等)を取得する
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            tel = tm.getNetworkOperatorName();
        } catch (Exception e) {

        }
        if (tel == null) {
            tel = "";
        }
        return tel;
    }

    @SuppressLint("SimpleDateFormat")
    static public String getCurrentDate() {
        // Formats the current instant in the default time zone with a 24-hour clock and
        // zero-padded fields; a new formatter on each call means no SimpleDateFormat instance is
        // shared between threads.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dataFormat.format(date);
    }

    static public String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the default zone's ID string rather than a numeric offset.
        return tz.getID();
    }
}
