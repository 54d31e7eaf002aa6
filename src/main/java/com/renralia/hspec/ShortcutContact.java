/*
 * Shortcut target that adds one to the "Quick_Contact" counter in preferences and opens a support
 * web page in whatever app handles ACTION_VIEW. The stored "dlap_uid" value is appended as a query
 * parameter, or an empty string when it is unset. The activity then finishes. The page is started
 * only when the package manager reports a handler, and exceptions are swallowed.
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

public class ShortcutContact extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            String uid = Utility.loadPrefs(this, "dlap_uid");
            if (null == uid) {
                uid = "";
            }
            Utility.updateKpiData(this, "Quick_Contact");
            Intent contactIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://support.example/inquire.php?pfid=9&ns=" + uid));
            contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(contactIntent, 0);
            if (activities != null && activities.size() > 0) {
                try {
                    startActivity(contactIntent);
                } catch (ActivityNotFoundException e) {
                    // Nothing
                }
            }
            // Reached even when no handler exists, so the activity closes without showing UI; an
            // exception earlier in the block skips this call.
            finish();
        } catch (Exception e) {
        }
    }
}
