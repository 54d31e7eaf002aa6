/*
 * Pause shortcut: sets all volumes to 0.0 and counts uses under Quick_Pause.
 */
package com.renralia.hspec;

public class ShortcutSoundPause extends ShortcutSound {
    @Override
    protected String getPrefsKey() {
        return "Quick_Pause";
    }

    @Override
    protected float getValue() {
        return 0.0f;
    }
}
