/*
 * Play shortcut: sets all volumes to 1.0 and counts uses under Quick_Play.
 */
package com.renralia.hspec;

public class ShortcutSoundPlay extends ShortcutSound {
    @Override
    protected String getPrefsKey() {
        return "Quick_Play";
    }

    @Override
    protected float getValue() {
        return 1.0f;
    }
}
