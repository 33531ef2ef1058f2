/*
 * Warms Picasso's cache with image URLs read from FirebaseCfg, off the calling thread through
 * AsyncTask's shared executor.
 */
package com.quanovia.quanovia.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.quanovia.quanovia.logging.Log;

import java.util.Set;

public class CacheUtils {

    private static final String ASSET_ = "asset_";

    /**
     * Prefetches the configured asset images into Picasso's local cache, in the background.
     */
    public static void loadImageToCache() {
        AsyncTask.execute(() -> {
            try {
                Set<String> keys = FirebaseCfg.getKeysByPrefix(ASSET_);
                if (!keys.isEmpty()) {
                    for (String k : keys) {
                        // Only asset_ keys containing image are used, and empty or null URLs are
                        // skipped; fetch() downloads without any target.
                        if (k.contains("image")) {
                            String urlImage = FirebaseCfg.getString(k);
                            if (!TextUtils.isEmpty(urlImage)) {
                                Picasso.get().load(urlImage).fetch();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure stops the remaining prefetches and is only recorded, never thrown to
                // the caller.
                Log.INSTANCE.record(ex);

            }
        });
    }


}
