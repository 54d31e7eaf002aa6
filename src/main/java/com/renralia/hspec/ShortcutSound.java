/*
 * Base activity for the sound shortcuts, where subclasses supply a counter key and a volume. The
 * volume is written to all four volume preferences, the key's counter is increased, and the main
 * game activity is launched. If a Unity activity exists and is not finishing, the volume is also
 * sent as text to ApplicationPauseController's SetSound.
 */
package com.renralia.hspec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.unity3d.player.UnityPlayer;
import com.renralia.hspec.shortcut.Utility;

public class ShortcutSound extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            float prefValue = getValue();
            Utility.savePrefsFloat(this, "bgm_volume", prefValue);
            Utility.savePrefsFloat(this, "se_volume", prefValue);
            Utility.savePrefsFloat(this, "bgm_master_volume", prefValue);
            Utility.savePrefsFloat(this, "se_master_volume", prefValue);

            Utility.updateKpiData(this, getPrefsKey());

            // アプリ起動
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setClassName(this, "com.renralia.plugin.MainActivity");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            if (null != UnityPlayer.currentActivity && !UnityPlayer.currentActivity.isFinishing()) {
                UnityPlayer.UnitySendMessage("ApplicationPauseController", "SetSound", String.valueOf(getValue()));
            }

            finish();
        } catch (Exception e) {
        }
    }

    /**
     * The base returns null, and each shown subclass overrides it with its own counter key.
     */
    protected String getPrefsKey() {
        return null;
    }

    /**
     * The same value feeds the preferences and the Unity message; for example, 1.0f is sent as the
     * string "1.0".
     */
    protected float getValue() {
        return 0.0f;
    }
}
