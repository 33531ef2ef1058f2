package com.talvato.android.quinoa.lib.helpers;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.concurrent.ConcurrentHashMap;

public class ResourcesCache {
  private static final Tracer TRACER = new Tracer("ResourcesCache");

  /**
   * One cache is shared process-wide, and its entries are never removed.
   */
  private static ResourcesCache sInstance;
  private ConcurrentHashMap<String, Integer> mResourceMap;

  public static ResourcesCache getInstance() {
    if (sInstance == null) {
      sInstance = new ResourcesCache();
    }
    return sInstance;
  }

  private ResourcesCache() {
    mResourceMap = new ConcurrentHashMap<>();
  }

  /**
   * Get a resource id by its name, looking it up as a drawable and then as a mipmap.
   * Results are cached by name.
   * @param context the context whose package resources are searched
   * @param name the name of the resource
   * @param defaultResId a fallback in case the resource cannot be found by name.
   * @return the resource id, or defaultResId if not found
   */
  public int getIdByName(QuinoaContext context, String name, int defaultResId) {
    // Entries are keyed by name only. A later call with another context or defaultResId gets the
    // first stored result, including a stored default.
    if (mResourceMap.containsKey(name)) {
      return mResourceMap.get(name);
    }

    int resourceId = getIdByNameInternal(context, name);
    resourceId = resourceId != 0 ? resourceId : defaultResId;
    // If two threads resolve the same name, the first stored value wins.
    mResourceMap.putIfAbsent(name, resourceId);
    return resourceId;
  }

  /**
   * Returns 0 when the name is found neither as a drawable nor as a mipmap.
   */
  private int getIdByNameInternal(QuinoaContext context, String name) {
    if (context.getPackageInfo() == null) {
      TRACER.traceWarning("Could not retrieve package info.");
      return 0;
    }

    int resourceId = 0;
    try {
      // A drawable wins over a mipmap with the same name.
      resourceId = getIdentifier(context, name, "drawable");
      // Return if found, else search as mipmap
      if (resourceId != 0) {
        return resourceId;
      }
      resourceId = getIdentifier(context, name, "mipmap");
    } catch (Exception e) {
      TRACER.traceWarning("Could not find resource with name: " + name, e);
    }

    return resourceId;
  }

  private int getIdentifier(QuinoaContext context, String name, String defType) {
    return context.getPackageInfo() != null
      ? context.getResources().getIdentifier(name, defType, context.getPackageInfo().packageName)
      : 0;
  }
}
