/*
 * Entry activity that registers app-icon shortcut 101 (drawable name icon_101) through
 * ShortcutAppIcon, prints any exception, then runs the normal Activity creation.
 */
package com.renralia.hspec;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class Main extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ShortcutAppIcon mShortcutAppIcon = new ShortcutAppIcon();
        try {
            mShortcutAppIcon.createAppIcon(this, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }
}
