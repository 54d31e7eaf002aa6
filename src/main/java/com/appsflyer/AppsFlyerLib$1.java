/*
 * Callback object that holds a mutable attribution map and a weak reference to a Context. On ˊ it
 * copies every entry of the received map into the stored map, with incoming keys overwriting
 * existing ones. It then saves the merged map as JSON under "deeplinkAttribution" and passes it to
 * AppsFlyerLib.access$4300. On ˎ it saves the current map and forwards the error string, but only
 * when AppsFlyerLib.ˏॱ is non-null.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.c {
	private AppsFlyerLib lib;
	private Map attributionData;
	private WeakReference contextReference;

	AppsFlyerLib$1(AppsFlyerLib paramAppsFlyerLib, Map paramMap, WeakReference paramWeakReference) {
	    this.lib = paramAppsFlyerLib;
	    this.attributionData = paramMap;
	    this.contextReference = paramWeakReference;
	}

	public final void ˊ(Map<String, String> paramMap) {
	    Iterator localIterator = paramMap.keySet().iterator();
	    while (true) {
	      if (!localIterator.hasNext()) {
	        saveAttribution(this.attributionData);
	        AppsFlyerLib.access$4300(this.attributionData);
	        return;
	      }
	      String str = (String)localIterator.next();
	      this.attributionData.put(str, paramMap.get(str));
	    }
	}

	private void saveAttribution(Map<String, String> paramMap)
	{
	    // The context is held weakly, so once it has been collected the save is skipped without
	    // notice.
	    if (this.contextReference.get() != null)
	    {
	        String str = new JSONObject(paramMap).toString();
	        AppsFlyerLib.access$2600((Context)this.contextReference.get(), "deeplinkAttribution", str);
	    }
	}

	public final void ˎ(String paramString) {
	    if (AppsFlyerLib.ˏॱ != null)
	    {
	      saveAttribution(this.attributionData);
	      AppsFlyerLib.ˏॱ.onAttributionFailure(paramString);
	    }
	}
}
