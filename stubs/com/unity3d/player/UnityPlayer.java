// Stand-in for the Unity engine's UnityPlayer: it keeps the game's current activity and writes each
// message meant for the game's scripts to the log, as the engine isn't here to receive it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
