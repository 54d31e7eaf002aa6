/*
 * Merges values delivered through the s.c callback into the attribution map given at construction.
 * After the merge it stores the map as JSON under "deeplinkAttribution" and passes it to
 * AppsFlyerLib. On an error string it stores the current map and reports the error.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.c {
	private AppsFlyerLib lib;
	private Map<String, String> attributionData;
	/**
	 * Held weakly, so saving is skipped once the context has been cleared.
	 */
	private WeakReference<Context> contextReference;

	AppsFlyerLib$1(AppsFlyerLib lib, Map attributionData, WeakReference contextReference) {
	    this.lib = lib;
	    this.attributionData = attributionData;
	    this.contextReference = contextReference;
	}

	/**
	 * Values overwrite existing entries with the same key; the map is saved and passed on only
	 * after every entry is copied.
	 */
	public final void ˊ(Map<String, String> values) {
	    Iterator<String> keys = values.keySet().iterator();
	    while (true) {
	      if (!keys.hasNext()) {
	        saveAttribution(this.attributionData);
	        AppsFlyerLib.access$4300(this.attributionData);
	        return;
	      }
	      String key = keys.next();
	      this.attributionData.put(key, values.get(key));
	    }
	}

	private void saveAttribution(Map<String, String> attribution)
	{
	    if (this.contextReference.get() != null)
	    {
	        String json = new JSONObject(attribution).toString();
	        AppsFlyerLib.access$2600(this.contextReference.get(), "deeplinkAttribution", json);
	    }
	}

	public final void ˎ(String error) {
	    // With no listener set, nothing happens, and the map is not saved either.
	    if (AppsFlyerLib.ˏॱ != null)
	    {
	      saveAttribution(this.attributionData);
	      AppsFlyerLib.ˏॱ.onAttributionFailure(error);
	    }
	}
}
