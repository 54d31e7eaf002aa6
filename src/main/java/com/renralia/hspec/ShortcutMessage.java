/*
 * Shortcut target that adds one to the "Quick_Message" counter and opens a fixed web page through
 * any app that handles ACTION_VIEW, then finishes. The launch is tried only when
 * queryIntentActivities returns at least one match, and a failed start is ignored.
 */
package com.renralia.hspec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renralia.hspec.shortcut.Utility;

import java.util.List;

public class ShortcutMessage extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Utility.updateKpiData(this, "Quick_Message");
            Intent msgIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/example_account"));
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(msgIntent, 0);
            if (activities != null && activities.size() > 0) {
                try {
                    startActivity(msgIntent);
                } catch (ActivityNotFoundException e) {
                    // Nothing
                }
            }
            // Called whether or not a handler was found, so this activity never stays on screen
            // after a normal run.
            finish();
        } catch (Exception e) {
        }
    }
}
