/*
 * Checks AndroidPlugin's device and app facts and MemoryPlugin's memory figures under Robolectric,
 * with MainActivity started before each test so the plugins find it through
 * UnityPlayer.currentActivity. The DeviceActivityManager shadow replaces getProcessMemoryInfo, so
 * a test can fix the reported Dalvik PSS and limit how many calls are answered. Memory totals are
 * compared with /proc/meminfo on the machine running the tests, turned from kB into MB.
 */
package com.renralia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginTest.DeviceActivityManager.class)
public class PluginTest {

    /** Answers getProcessMemoryInfo as a device does, one MemoryInfo per pid, for a set number of calls. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Remaining answered calls; static, so startGame resets it before every test.
         */
        static int answers;
        /**
         * Dalvik PSS in kB for each answer; 51200 kB / 1024 = 50 MB, the 50.0 in totalUse and
         * "50.00" in the logged rows.
         */
        static int pssKb;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Post-decrement: with answers at 3, calls one to three are answered and the fourth
            // gets an empty array.
            if (answers-- <= 0) {
                return new Debug.MemoryInfo[0];
            }
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pssKb;
            return new Debug.MemoryInfo[] {info};
        }
    }

    private MainActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup, so the shadow answers every call unless a test lowers the count.
        DeviceActivityManager.answers = Integer.MAX_VALUE;
        DeviceActivityManager.pssKb = 51200;
    }

    @Test
    public void deviceFacts() throws Exception {
        // Seeded into Robolectric's secure settings and telephony shadow so the plugin's answers
        // can be compared exactly.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier X");

        assertEquals("1.0.0", AndroidPlugin.getAppliVersion());
        assertEquals("a1b2c3", AndroidPlugin.getAndroidID());
        String key = AndroidPlugin.getTerminalKey();
        assertFalse(key.isEmpty());
        // The same key again, because VLinkManager keeps it in the "vlink" preferences after
        // making it on the first call.
        assertEquals(key, AndroidPlugin.getTerminalKey());
        assertEquals("Carrier X", AndroidPlugin.getNetworkCarrier());
        long now = System.currentTimeMillis();
        // The date is given to the second; five seconds allow for the calls and the lost
        // milliseconds.
        long given = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(AndroidPlugin.getCurrentDate()).getTime();
        assertTrue(Math.abs(now - given) < 5000);
        assertEquals(TimeZone.getDefault().getID(), AndroidPlugin.getTimeZone());

        UnityPlayer.currentActivity = null;
        // With no current activity, the version is expected to fall back to an empty string.
        assertEquals("", AndroidPlugin.getAppliVersion());
    }

    @Test
    public void outputActivityClassNameLogsTopActivity() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, MainActivity.class);
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(List.of(task));

        AndroidPlugin.outputActivityClassName();
        assertEquals(MainActivity.class.getName(), ShadowLog.getLogsForTag("AndroidPlugin").get(0).msg);
    }

    @Test
    public void memoryTotalsComeFromProcMeminfoInMegabytes() throws Exception {
        // The live figures move, so compare only a reading taken while the file stood still.
        for (int attempt = 0; attempt < 100; attempt++) {
            // Read before and after, and an attempt counts only if nothing changed between; up to
            // 100 tries before the test fails.
            float[] before = meminfoMegabytes();
            MemoryPlugin.MemoryTotals totals = new MemoryPlugin().getMemoryTotals();
            float[] after = meminfoMegabytes();
            if (Arrays.equals(before, after)) {
                assertEquals(after[0], totals.memTotal, 0.01f);
                assertEquals(after[1], totals.memFree, 0.01f);
                assertEquals(after[2], totals.activeTotal, 0.01f);
                assertEquals(after[3], totals.inActiveTotal, 0.01f);
                assertEquals(after[4], totals.memCache, 0.01f);
                assertEquals(after[5], totals.memSwapCache, 0.01f);
                return;
            }
        }
        throw new AssertionError("/proc/meminfo never stood still");
    }

    private static float[] meminfoMegabytes() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("/proc/meminfo"));
        String[] keys = {"MemTotal:", "MemFree:", "Active:", "Inactive:", "Cached:", "SwapCached:"};
        float[] values = new float[keys.length];
        for (int k = 0; k < keys.length; k++) {
            values[k] = megabytes(lines, keys[k]);
        }
        return values;
    }

    private static float megabytes(List<String> lines, String key) {
        for (String line : lines) {
            if (line.startsWith(key)) {
                // Keeps only the digits, so "MemTotal: 2048000 kB" gives 2048000 / 1024 = 2000.0
                // MB; the trailing colon in each key stops "Active:" from matching
                // "Active(anon):", and "Cached:" can't match "SwapCached:".
                return Long.parseLong(line.replaceAll("\\D", "")) / 1024.0f;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void memoryInfoComparesUseWithLimits() {
        MemoryPlugin plugin = new MemoryPlugin();
        float memTotal = plugin.getMemoryTotals().memTotal;

        MemoryPlugin.MemoryData roomy = plugin.getMemoryInfo(100, 1.0f, 1.0f);
        // 50.0 comes from the shadow's 51200 kB PSS; threshold is memTotal minus the 100 passed
        // in.
        assertEquals(50.0f, roomy.totalUse, 0f);
        assertEquals(memTotal - 100, roomy.threshold, 0.01f);
        assertFalse(roomy.isMemoryOver);
        // The VM's maxMemory in bytes divided by 1048576 gives MB.
        assertEquals(Runtime.getRuntime().maxMemory() / 1048576f, roomy.vmMemoryTotal, 0.01f);
        assertTrue(roomy.vmMemoryKeep > 0);
        assertFalse(roomy.isVmOver);

        // Limits of 0.0 are expected to mark both memory and VM as over.
        MemoryPlugin.MemoryData tight = plugin.getMemoryInfo(100, 0.0f, 0.0f);
        assertTrue(tight.isMemoryOver);
        assertTrue(tight.isVmOver);

        UnityPlayer.currentActivity = null;
        // Without a current activity, threshold is expected to be 0.
        assertEquals(0f, plugin.getMemoryInfo(100, 1.0f, 1.0f).threshold, 0f);
    }

    @Test
    public void outputMemoryinfoLogsARowPerBlockHeld() {
        // Three answered calls give one header row plus one row per call that got a MemoryInfo,
        // numbered from 0.
        DeviceActivityManager.answers = 3;
        new MemoryPlugin().outputMemoryinfo(1);

        List<String> rows = ShadowLog.getLogsForTag("MemoryInfo").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertEquals(4, rows.size());
        assertTrue(rows.get(0).startsWith("Header:buffer_size,"));
        for (int held = 0; held < 3; held++) {
            String[] columns = rows.get(held + 1).split(",");
            // Each row has 21 comma-separated columns; column 5 is the PSS in MB, and column 1
            // must parse as a long or parseLong throws and fails the test.
            assertEquals(21, columns.length);
            assertEquals(String.valueOf(held), columns[0]);
            assertEquals("50.00", columns[5]);
            Long.parseLong(columns[1]);
        }
    }
}
