/*
 * Checks the s.c callback that AppsFlyerLib$1 builds around a shared attribution map, a new
 * AppsFlyerLib and a weak reference to a Context. Each test sets or leaves unset the static
 * listener ˏॱ, calls ˊ with extra values or ˎ with an error text, then reads back the map, the
 * "deeplinkAttribution" string in the "appsflyer" preferences, and everything the listener heard.
 * The @Before step rebuilds the map and clears ˏॱ, because that static field would otherwise carry
 * a listener from one test into the next.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttributionCallbackTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences saved = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
    /**
     * Holds, in call order, each map and each error string the listener gets, so one list checks
     * both kinds of call.
     */
    private final List<Object> heard = new ArrayList<>();
    private final AppsFlyerLib.ConversionListener listener = new AppsFlyerLib.ConversionListener() {
        @Override
        public void onAppOpenAttribution(Map<String, String> attribution) {
            // Copied so that a later change to the passed map can't alter what was recorded.
            heard.add(new HashMap<>(attribution));
        }

        @Override
        public void onAttributionFailure(String error) {
            heard.add(error);
        }
    };
    private Map<String, String> attribution;

    @Before
    public void attributionHeld() {
        // A mutable copy, because the callback is expected to merge new values into this same map;
        // a bare Map.of would be immutable.
        attribution = new HashMap<>(Map.of("a", "1", "b", "0"));
        AppsFlyerLib.ˏॱ = null;
    }

    private s.c callback(Context held) {
        // Passing null here models a context whose weak reference has already been cleared.
        return new AppsFlyerLib$1(new AppsFlyerLib(), attribution, new WeakReference<>(held));
    }

    @Test
    public void resolvedLinkMergesSavesAndPassesOn() throws Exception {
        AppsFlyerLib.ˏॱ = listener;
        // "b" is already "0" in the held map, so the merge should overwrite it: a=1, b=2, c=3.
        callback(context).ˊ(Map.of("b", "2", "c", "3"));

        Map<String, String> merged = Map.of("a", "1", "b", "2", "c", "3");
        assertEquals(merged, attribution);
        JSONObject json = new JSONObject(saved.getString("deeplinkAttribution", null));
        assertEquals(3, json.length());
        assertEquals("2", json.getString("b"));
        assertEquals(List.of(merged), heard);
    }

    @Test
    public void collectedContextSavesNothingButPassesOn() {
        AppsFlyerLib.ˏॱ = listener;
        callback(null).ˊ(Map.of("c", "3"));

        assertFalse(saved.contains("deeplinkAttribution"));
        assertEquals(List.of(Map.of("a", "1", "b", "0", "c", "3")), heard);
    }

    @Test
    public void failureIsSavedAndReportedOnlyToAListener() throws Exception {
        // With ˏॱ unset, nothing is expected to be saved either; the second call saves the held
        // map, whose b is still "0" because ˎ merges nothing.
        callback(context).ˎ("error text");
        assertNull(saved.getString("deeplinkAttribution", null));

        AppsFlyerLib.ˏॱ = listener;
        callback(context).ˎ("error text");
        assertEquals("0", new JSONObject(saved.getString("deeplinkAttribution", null)).getString("b"));
        assertEquals(List.of("error text"), heard);
    }
}
