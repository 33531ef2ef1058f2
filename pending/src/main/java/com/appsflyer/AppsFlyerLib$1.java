/*
 * Callback for p.a that copies the received entries into the shared params map and saves that map
 * as JSON under "deeplinkAttribution" while the context is alive. ˎ then passes the merged map to
 * AppsFlyerLib.access$8400, and ˋ passes the message to the static ͺ listener.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements p.a {
  private AppsFlyerLib appsFlyerLib;
  
  private Map params;
  
  private WeakReference contextRef;
  
  AppsFlyerLib$1(AppsFlyerLib paramAppsFlyerLib, Map paramMap, WeakReference paramWeakReference) {
    this.appsFlyerLib = paramAppsFlyerLib;
    this.params = paramMap;
    this.contextRef = paramWeakReference;
  }
  
  /**
   * Does nothing once the weak context is cleared, so nothing is saved after the Context is gone.
   */
  private void saveDeeplinkAttribution(Map<String, String> paramMap) {
    if (this.contextRef.get() != null) {
      String str = (new JSONObject(paramMap)).toString();
      AppsFlyerLib.access$5300((Context)this.contextRef.get(), "deeplinkAttribution", str);
    } 
  }
  
  @Override
  public final void ˎ(Map<String, String> paramMap) {
    // Incoming values overwrite params entries with the same key before the map is saved.
    for (String str : paramMap.keySet())
      this.params.put(str, paramMap.get(str)); 
    saveDeeplinkAttribution(this.params);
    AppsFlyerLib.access$8400(this.params);
  }
  
  @Override
  public final void ˋ(String paramString) {
    // Returns without saving anything when no ͺ listener is set.
    if (AppsFlyerLib.ͺ == null)
      return; 
    saveDeeplinkAttribution(this.params);
    AppsFlyerLib.ͺ.onAttributionFailure(paramString);
  }
}
