/*
 * Switches the app's dynamic launcher shortcuts by icon ID. The ID is saved first. Zero restores
 * the play and pause shortcuts and drops "app_icon", while a positive ID drops those two and adds
 * or updates one "app_icon" shortcut.
 */
package com.renralia.hspec;

import android.app.Activity;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.renralia.hspec.shortcut.Utility;

import java.util.Arrays;

public class ShortcutAppIcon {
    public void createAppIcon(Activity activity, int iconID) {
        try {
            // Shortcut APIs exist only from API 25, so older versions save and change nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                int newIconID = 0;
                // Negative IDs are treated as 0.
                if (1 <= iconID) {
                    newIconID = iconID;
                }

                // アイコンID保存
                Utility.savePrefs(activity, "Custom_Icon_ID", newIconID);

                ShortcutManager shortcutManager;
                shortcutManager = activity.getSystemService(ShortcutManager.class);

                if (newIconID == 0) {
                    Utility.createShortcut(activity, "shortcut_soundplay_name", "play", "com.renralia.hspec.ShortcutSoundPlay", "soundplay");
                    Utility.createShortcut(activity, "shortcut_soundpause_name", "pause", "com.renralia.hspec.ShortcutSoundPause", "soundpause");

                    // 動的ショートカットを消す
                    shortcutManager.removeDynamicShortcuts(Arrays.asList("app_icon"));
                } else {
                    // 動的ショートカットを消す
                    shortcutManager.removeDynamicShortcuts(Arrays.asList("soundplay", "soundpause"));

                    String iconName;
                    // IDs below 100 are zero-padded to two digits, e.g. 7 gives "icon_07" while
                    // 123 gives "icon_123".
                    if (newIconID >= 100) {
                        iconName = "icon_" + newIconID;
                    } else {
                        iconName = "icon_" + String.format("%02d", newIconID);
                    }
                    Utility.createShortcut(activity, "app_name", iconName, "com.renralia.plugin.MainActivity", "app_icon");
                }
            }
        } catch (Exception e) {
            return;
        }
    }
}
