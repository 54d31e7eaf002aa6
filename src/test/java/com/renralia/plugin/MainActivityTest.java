/*
 * Starts MainActivity under Robolectric and checks its startup and intent handling: dimmed system
 * bars that come back after being cleared, the notification channel "general_1", clearing of a
 * push posted under the app_name id when launched from a notification, the push token copied from
 * "vcpush" into PlayerPrefs as device_token, the agree and accd deep-link parameters, and a back
 * key that does nothing.
 */
package com.renralia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.renralia.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    private SharedPreferences playerPrefs() {
        // Opened afresh for each read, so every check sees what the activity has committed so far.
        return context.getSharedPreferences("com.renralia.hspec.v2.playerprefs", Context.MODE_PRIVATE);
    }

    private void postPush() {
        // Posted under the app_name id, the id MainActivity is expected to cancel when launched
        // from a notification.
        notifications.notify(ResourceUtil.getAppNameId(context),
                new Notification.Builder(context, "general_1").setContentTitle("push").build());
    }

    @Test
    public void gameStartDimsBarsMakesChannelClearsPushAndSavesToken() {
        // VCPushNotification.getRegisterId reads this key from the "vcpush" file, so the activity
        // finds "tok-1" as its registration token.
        context.getSharedPreferences("vcpush", Context.MODE_PRIVATE).edit().putString("registration_id", "tok-1").commit();
        postPush();
        Intent launch = new Intent(context, MainActivity.class).putExtra("notification", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
        // Clearing the flags and dispatching the change checks that the activity sets LOW_PROFILE
        // again in response.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());

        assertNotNull(notifications.getNotificationChannel("general_1"));
        // The "notification" extra is what leads to the posted push being cleared; the next test,
        // launched without it, still has one.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("tok-1", playerPrefs().getString("device_token", null));
    }

    @Test
    public void startWithoutNotificationOrTokenKeepsPushAndSavesNothing() {
        postPush();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(1, shadowOf(notifications).size());
        // getRegisterId returns "" when nothing is stored, and that is expected to save no
        // device_token.
        assertFalse(playerPrefs().contains("device_token"));
    }

    @Test
    public void deepLinkAtLaunchAndThroughNewIntent() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hspec://open?agree=1&accd=ABC"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals("1", controller.get().getParamAgree());
        assertEquals("ABC", controller.get().getParamAccd());

        // pause, newIntent, resume mimics a second link arriving while the activity runs; both
        // parameters should be replaced.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hspec://open?agree=0&accd=XYZ"))).resume();
        assertEquals("0", controller.get().getParamAgree());
        assertEquals("XYZ", controller.get().getParamAccd());

        // A link without accd is expected to leave it null rather than keep "XYZ".
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hspec://open?agree=1"))).resume();
        assertEquals("1", controller.get().getParamAgree());
        assertNull(controller.get().getParamAccd());
    }

    @Test
    public void backKeyIsIgnored() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
