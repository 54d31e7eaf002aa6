/*
 * Drives the home-screen shortcut activities and ShortcutAppIcon under Robolectric and checks what
 * they leave behind: dynamic shortcuts in the ShortcutManager, counters and volumes in the game's
 * PlayerPrefs file, started activities, messages to Unity and whether each activity finishes.
 * Unity messages are counted from the log tag "Unity", where UnityPlayer.UnitySendMessage writes
 * them as object.method(argument). Each test begins with no current Unity activity, so only a test
 * that sets one can see messages reach the game. Web pages can open only after addWebViewer has
 * registered an https viewer with the shadow package manager.
 */
package com.renralia.hspec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.renralia.hspec.shortcut.Utility;
import com.renralia.plugin.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The name ResourceUtil.savePrefs builds from the package name plus ".v2.playerprefs" when the
     * package is com.renralia.hspec, so the test reads what the shortcut code saves.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("com.renralia.hspec.v2.playerprefs", Context.MODE_PRIVATE);

    @Before
    public void noUnityActivity() {
        // UnityPlayerActivity sets this static when created; clearing it stops an activity from an
        // earlier test from receiving messages here.
        UnityPlayer.currentActivity = null;
    }

    private Map<String, ShortcutInfo> dynamicShortcuts() {
        // A TreeMap keeps ids sorted, so keySet().toString() gives a stable text such as
        // [soundpause, soundplay].
        Map<String, ShortcutInfo> byId = new TreeMap<>();
        for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            byId.put(info.getId(), info);
        }
        return byId;
    }

    private <T extends Activity> T start(Class<T> shortcut) {
        // setup() runs create, start and resume, so each shortcut activity has done its work when
        // this returns.
        return Robolectric.buildActivity(shortcut).setup().get();
    }

    private void addWebViewer() {
        ComponentName viewer = new ComponentName("org.example.browser", "org.example.browser.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Without an activity that handles ACTION_VIEW on https, the contact and message shortcuts
        // find nothing to open.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void mainPutsUpAppIconShortcut() {
        start(Main.class);

        ShortcutInfo appIcon = dynamicShortcuts().get("app_icon");
        assertEquals("HSpec", appIcon.getShortLabel().toString());
        assertEquals(MainActivity.class.getName(), appIcon.getIntent().getComponent().getClassName());
        assertEquals(101, prefs.getInt("Custom_Icon_ID", -1));
    }

    @Test
    public void createAppIconSwitchesBetweenAppIconAndSoundShortcuts() {
        Activity activity = start(MainActivity.class);
        ShortcutAppIcon shortcuts = new ShortcutAppIcon();
        assertFalse(Utility.isExistDynamicShortcuts(activity));

        // After 0 and then -3, one sound pair is expected and the saved id still reads 0.
        shortcuts.createAppIcon(activity, 0);
        shortcuts.createAppIcon(activity, -3);
        Map<String, ShortcutInfo> sound = dynamicShortcuts();
        assertEquals("[soundpause, soundplay]", sound.keySet().toString());
        assertEquals("Sound on", sound.get("soundplay").getShortLabel().toString());
        assertEquals("Sound off", sound.get("soundpause").getShortLabel().toString());
        assertEquals(0, prefs.getInt("Custom_Icon_ID", -1));
        assertTrue(Utility.isExistDynamicShortcuts(activity));

        // No drawable icon_05: the shortcut comes on the icon_00 fallback.
        shortcuts.createAppIcon(activity, 5);
        // Repeated to show that a second call with the same id still leaves a single app_icon
        // shortcut.
        shortcuts.createAppIcon(activity, 5);
        assertEquals("[app_icon]", dynamicShortcuts().keySet().toString());
        assertEquals(5, prefs.getInt("Custom_Icon_ID", -1));

        // Going back to 0 swaps app_icon out for the sound pair again, so each call is expected to
        // remove the other kind.
        shortcuts.createAppIcon(activity, 0);
        assertEquals("[soundpause, soundplay]", dynamicShortcuts().keySet().toString());
    }

    @Test
    public void soundPlayTellsLiveUnityAndCounts() {
        UnityPlayer.currentActivity = start(MainActivity.class);
        // Started twice, so Quick_Play should reach 2 and the log should hold two SetSound(1.0)
        // messages.
        start(ShortcutSoundPlay.class);
        ShortcutSoundPlay play = start(ShortcutSoundPlay.class);

        // A play is expected to set all four volume keys to 1.0.
        for (String key : new String[] {"bgm_volume", "se_volume", "bgm_master_volume", "se_master_volume"}) {
            assertEquals(1.0f, prefs.getFloat(key, -1f), 0f);
        }
        assertEquals(2, prefs.getInt("Quick_Play", 0));
        assertEquals(MainActivity.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertTrue(play.isFinishing());
        assertEquals(2, unityMessages("ApplicationPauseController.SetSound(1.0)"));
    }

    @Test
    public void soundPauseWithoutUnitySendsNothing() {
        // No current Unity activity: the volume is still saved and the counter raised, but no
        // message reaches the log.
        ShortcutSoundPause pause = start(ShortcutSoundPause.class);

        assertEquals(0.0f, prefs.getFloat("se_master_volume", -1f), 0f);
        assertEquals(1, prefs.getInt("Quick_Pause", 0));
        assertEquals(MainActivity.class.getName(),
                shadowOf(pause).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pause.isFinishing());
        assertEquals(0, unityMessages("ApplicationPauseController.SetSound(0.0)"));
    }

    private int unityMessages(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only debug entries with exactly this text count, so other levels or other messages
            // under the tag don't change the total.
            if (item.type == Log.DEBUG && message.equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void contactWithoutViewerStartsNothing() {
        ShortcutContact contact = start(ShortcutContact.class);

        assertEquals(1, prefs.getInt("Quick_Contact", 0));
        // Without a viewer the contact shortcut still counts and finishes, but starts no activity.
        assertNull(shadowOf(contact).getNextStartedActivity());
        assertTrue(contact.isFinishing());
    }

    @Test
    public void contactOpensSupportPageWithUid() {
        addWebViewer();
        ShortcutContact contact = start(ShortcutContact.class);
        // With no dlap_uid saved, the page's ns parameter ends up empty.
        assertTrue(shadowOf(contact).getNextStartedActivity().getDataString().endsWith("&ns="));

        // commit writes at once, so the next start reads u42.
        prefs.edit().putString("dlap_uid", "u42").commit();
        contact = start(ShortcutContact.class);
        Intent page = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("&ns=u42"));
        assertEquals(2, prefs.getInt("Quick_Contact", 0));
        assertTrue(contact.isFinishing());
    }

    @Test
    public void messageOpensItsPage() {
        addWebViewer();
        ShortcutMessage message = start(ShortcutMessage.class);

        Intent page = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://"));
        assertEquals(1, prefs.getInt("Quick_Message", 0));
        assertTrue(message.isFinishing());
    }

    @Test
    public void staticShortcutsOpenContactAndMessage() throws Exception {
        // GET_META_DATA is needed, or the returned metaData would be null.
        ActivityInfo info = context.getPackageManager().getActivityInfo(
                new ComponentName(context, MainActivity.class), PackageManager.GET_META_DATA);
        List<String> targets = new ArrayList<>();
        // The "android.app.shortcuts" meta-data names the XML resource of static shortcuts; each
        // intent tag's targetClass is collected in document order.
        XmlResourceParser xml = context.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlResourceParser.START_TAG && "intent".equals(xml.getName())) {
                targets.add(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass"));
            }
        }
        // Order counts: the contact shortcut is expected before the message shortcut.
        assertEquals(List.of(ShortcutContact.class.getName(), ShortcutMessage.class.getName()), targets);
    }
}
